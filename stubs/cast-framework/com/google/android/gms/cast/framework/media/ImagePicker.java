// Stand-in for the Google Cast SDK (play-services-cast-framework): picks the image of a media item the
// notification and the expanded controller show.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public class ImagePicker {
    public static final int IMAGE_TYPE_MEDIA_ROUTE_CONTROLLER_DIALOG_BACKGROUND = 0;
    public static final int IMAGE_TYPE_NOTIFICATION_THUMBNAIL = 1;
    public static final int IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND = 2;
    public static final int IMAGE_TYPE_MINI_CONTROLLER_THUMBNAIL = 3;

    public WebImage onPickImage(MediaMetadata mediaMetadata, int type) {
        return mediaMetadata == null || !mediaMetadata.hasImages() ? null : mediaMetadata.getImages().get(0);
    }

    public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints hints) {
        return onPickImage(mediaMetadata, hints.getType());
    }
}

/*
 * Builds the Cast framework configuration. It sets up a media notification with a play/pause
 * toggle and a stop-casting action that opens PhantomPlayerActivity, an expanded controller routed
 * to PlayerDetailsActivity, and an artwork picker for Cast images. The receiver application id is
 * read from the data provider's config, so that config must be loaded by the time the framework
 * asks for options.
 */
package app.norvator.tv.norvator.playback.chromecast;

import android.content.Context;

import androidx.annotation.NonNull;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.playback.PlayerDetailsActivity;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array holds indices into the action list that also show in the compact
        // notification view, so both the toggle (0) and the stop action (1) appear there.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[]{0, 1})
                .setTargetActivityClassName(PhantomPlayerActivity.class.getName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new ArtworkPicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(PlayerDetailsActivity.class.getName())
                .build();

        // The receiver id comes from runtime config, not a constant. Enabling the reconnection
        // service lets the framework try to rejoin a running session instead of dropping it.
        return new CastOptions.Builder()
                .setReceiverApplicationId(ExApplication.getDataProvider().getConfig().getCastReceiverId())
                .setCastMediaOptions(mediaOptions)
                .setEnableReconnectionService(true)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

    // Prefers the second image when more than one is available
    private static class ArtworkPicker extends ImagePicker {

        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, @NonNull ImageHints type) {
            // Both overloads apply the same rule and ignore the hint or type argument. Null
            // metadata or no images gives null, and exactly one image returns that image. With two
            // or more images, index 1 is returned, so a list [a, b, c] yields b.
            if (mediaMetadata != null && mediaMetadata.hasImages()) {
                List<WebImage> images = mediaMetadata.getImages();
                if (images.size() == 1) {
                    return images.get(0);
                } else {
                    return images.get(1);
                }
            }
            return null;
        }

        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, int imageType) {
            if (mediaMetadata != null && mediaMetadata.hasImages()) {
                List<WebImage> images = mediaMetadata.getImages();
                if (images.size() == 1) {
                    return images.get(0);
                } else {
                    return images.get(1);
                }
            }
            return null;
        }
    }
}

/*
 * Holds int bit-mask constants for channel flags, video flags and video stream types. Each single
 * flag occupies its own bit, so several combine with bitwise OR into one int and are tested with
 * AND.
 */
package app.norvator.tv.norvator.ds.models.stream;

public class UMediaUrl {


    /**
     * Test a flag as (flags & CHANNEL_FLAG_IS_LIVE) != 0; flags 0x50 set both IS_LIVE (0x10) and
     * bit 0x40.
     */
    public static final int CHANNEL_FLAG_GEOBLOCK      = 0x01;
    public static final int CHANNEL_FLAG_WOWZA         = 0x02;
    public static final int CHANNEL_FLAG_PLAYREADY     = 0x04;
    public static final int CHANNEL_FLAG_ADOBEACCESS   = 0x08;
    public static final int CHANNEL_FLAG_IS_LIVE       = 0x10;
    public static final int CHANNEL_FLAG_IS_RESTART    = 0x20;
    public static final int CHANNEL_FLAG_AKAMAI        = 0x40;
    public static final int CHANNEL_FLAG_CDNETWORKS    = 0x80;
    public static final int CHANNEL_FLAG_WIDEVINE      = 0x1000;
    public static final int CHANNEL_FLAG_LIMELIGHT     = 0x0400;
    public static final int CHANNEL_FLAG_DRMMAP        = 0x0200;
    public static final int CHANNEL_FLAG_LIMELIGHT_COOKIE  = 0x0800;
    public static final int CHANNEL_FLAG_DM            = 0x4000;
    public static final int CHANNEL_FLAG_DMCLOUD       = 0x8000;
    public static final int CHANNEL_FLAG_HTML          = 0x010000;


    /**
     * Video flags reuse bit values with other meanings (0x04 is DM here but PLAYREADY among
     * channel flags), so test a mask only against its own group.
     */
    public static final int VIDEO_FLAG_TRAILER         = 0x01;
    public static final int VIDEO_FLAG_WOWZA           = 0x02;
    public static final int VIDEO_FLAG_DM              = 0x04;
    public static final int VIDEO_FLAG_DMCLOUD         = 0x08;
    public static final int VIDEO_FLAG_PLAYREADY       = 0x20;
    public static final int VIDEO_FLAG_ADOBEACCESS     = 0x40;
    public static final int VIDEO_FLAG_HTML            = 0x10;
    public static final int VIDEO_FLAG_DRMMAP          = 0x0200;
    public static final int VIDEO_FLAG_WIDEVINE        = 0x0400;
    public static final int VIDEO_FLAG_HARMONIC        = 0x0100;

    /**
     * NONE is zero, so it can only be detected by equality, not AND.
     */
    public static final int VIDEO_TYPE_NONE            = 0x00;
    public static final int VIDEO_TYPE_HLS             = 0x01;
    public static final int VIDEO_TYPE_HDS             = 0x02;
    public static final int VIDEO_TYPE_MSSS            = 0x04;
    /**
     * Equals HLS | HDS | MSSS (1 | 2 | 4 = 7), so ANDing a type with it is non-zero for any of
     * those three.
     */
    public static final int VIDEO_TYPE_HttpStreaming   = 0x07;
    public static final int VIDEO_TYPE_MP4             = 0x08;
    public static final int VIDEO_TYPE_DASH            = 0x10;
}

/*
 * Describes a playable stream parsed from JSON, with an error string filled in by code;
 * guessContentType picks a MIME type from substrings of the URL.
 */
package app.norvator.tv.norvator.model.stream

import com.google.gson.annotations.SerializedName

open class MediaUrl {

    @SerializedName("flags")
    var flags: Int = 0
    private set

    @SerializedName("videotype")
    var videoType: Int = 0
    private set

    @SerializedName("url")
    val url: String = ""

    @SerializedName("drm")
    val drm = Drm()

    @SerializedName("cburl")
    val cbUrl = ""

    var error: String = ""

    override fun toString(): String {
        return "url: $url, flags: $flags, drm: $drm, cbUrl: $cbUrl, videoType: $videoType, error: $error"
    }

    /**
     * Make as much as we can to get content type based on strings in URL
     */
    fun guessContentType(): String {
        // The first match wins, so a URL holding both ".ism" and ".m3u8" gets the Smooth Streaming
        // type; anything unmatched falls back to HLS.
        return when {
            url.contains(".mpd") -> "application/dash+xml"
            url.contains(".ism") -> "application/vnd.ms-sstr+xml"
            url.contains(".m3u8") -> "application/x-mpegurl"
            // Case-sensitive, so this matches ".../Manifest" but not "manifest".
            url.contains("Manifest") -> "application/vnd.ms-sstr+xml"
            else -> "application/x-mpegurl"
        }
    }
}

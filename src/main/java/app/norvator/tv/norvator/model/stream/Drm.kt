package app.norvator.tv.norvator.model.stream

import com.google.gson.annotations.SerializedName

/** DRM part of a stream URL reply: scheme and license server. */
class Drm {
    @SerializedName("type")
    val type: String = ""
    @SerializedName("url")
    val licenseUrl: String = ""

    override fun toString(): String = "type: $type, licenseUrl: $licenseUrl"
}

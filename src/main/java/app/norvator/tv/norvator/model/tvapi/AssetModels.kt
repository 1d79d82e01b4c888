package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

enum class AssetImageType {
    @SerializedName("portrait") PORTRAIT,
    @SerializedName("landscape") LANDSCAPE
}

data class AssetImage(
    @SerializedName("url") val url: String,
    @SerializedName("type") val type: AssetImageType
) : Serializable

/** Image drawn over a poster (e.g. the owner's logo). */
data class AssetOverlay(val url: String, val position: String?) : Serializable

data class AssetDeal(val id: String?, val offers: List<String>?) : Serializable

data class AssetInfo(val title: String?, val label: String? = null) : Serializable

data class AssetCredit(
    @SerializedName("name") val name: String?,
    @SerializedName("role") val role: String?
) : Serializable

data class AssetOwner(val id: String?, val title: String?) : Serializable

data class AssetTrack(val id: String, val label: String?) : Serializable

data class AssetLanguage(
    val code: String?,
    val type: Type?,
    val dubbed: Boolean?,
    val tracks: List<AssetTrack>
) : Serializable {
    enum class Type { AUDIO, SUBTITLES }

    companion object {
        /** TV API language type ("audio", "subtitles"/"subtitle"), null when unknown. */
        fun parse(type: String?): Type? = when (type?.lowercase()) {
            "audio" -> Type.AUDIO
            "subtitles", "subtitle" -> Type.SUBTITLES
            else -> null
        }
    }
}

data class EpisodeTimes(val start: String?, val end: String?) : Serializable

/** Query of a navigation asset (`params.params` of a NAV asset). */
data class NavAssetsParams(
    @SerializedName("query") val query: String?,
    @SerializedName("sort") val sort: String?,
    @SerializedName("limit") val limit: Int?
) : Serializable

/** A TV API response that lacks or garbles a required value. */
class JsonParsingException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/*
 * Holds a recording entry read from JSON by Gson, where each SerializedName key binds a JSON field
 * to its Kotlin property, so desc fills description. The nested params carry channel, start and
 * end times and watch state.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.AssetImage

import com.google.gson.annotations.SerializedName

data class MsqRecordingResponse(
    @SerializedName("desc") val description: String,
    @SerializedName("title") val title: String,
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("params") val params: Params,
    @SerializedName("images") val images: List<AssetImage>
) {
    /**
     * The JSON key watchProgress fills progress, and channelId is the only field here that may be
     * null.
     */
    data class Params(
        @SerializedName("isWatched") val isWatched: Boolean,
        @SerializedName("channelTitle") val channelTitle: String,
        @SerializedName("channelId") val channelId: String?,
        @SerializedName("end") val end: String,
        @SerializedName("start") val start: String,
        @SerializedName("age") val age: Int,
        @SerializedName("watchProgress") val progress: Long
    )
}

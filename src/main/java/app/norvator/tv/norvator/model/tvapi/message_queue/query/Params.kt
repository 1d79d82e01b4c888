/*
 * Holds the parameters of a message-queue query as one flat Gson-mapped data class, with nullable
 * fields for player control, prompts, stream playback, playback statistics and device details.
 * Every field defaults to null, so a caller sets only the fields its message needs. With Gson's
 * default settings, null fields are left out when the object is written to JSON. Several JSON keys
 * are short codes that differ from the Kotlin names, such as "sst" for sessionInitTime.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

data class Params(
    @SerializedName("id") val id: String? = null,
    @SerializedName("sst") val sessionInitTime: Long? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("position") val position: Int? = null,
    @SerializedName("startPosition") val startPosition: Long? = null,
    @SerializedName("actor") val actor: Actor? = null,
    @SerializedName("blob") val blob: String? = null,
    @SerializedName("assetId") val assetId: String? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("choices") val choices: List<Choice>? = null,
    @SerializedName("timeout") val timeout: Int? = null,
    @SerializedName("userCode") val userCode: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("channelId") val channelId: String? = null,
    @SerializedName("duration") val duration: Int? = null,
    @SerializedName("interval") val interval: Interval? = null,
    @SerializedName("startAt") val startAt: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("bitrate") val bitrate: Int? = null,
    @SerializedName("state") val playerState: PlayerState? = null,
    // average bitrates
    @SerializedName("aob") val averageDownloadRate: Int? = null,
    @SerializedName("apb") val averageBitrate: Int? = null,
    @SerializedName("drops") val drops: Int? = null,
    @SerializedName("ces") val ces: Int? = null,
    @SerializedName("cpu") val cpuUsage: Int? = null,
    @SerializedName("mem") val memory: Int? = null,
    // timestamps
    @SerializedName("cst") val currentSessionTime: Long? = null,
    @SerializedName("sbt") val totalDelay: Long? = null,
    @SerializedName("playerName") val playerName: String? = null,
    @SerializedName("playerVersion") val playerVersion: String? = null,
    @SerializedName("osName") val osName: String? = null,
    @SerializedName("osVersion") val osVersion: String? = null,
    @SerializedName("appVersion") val appVersion: String? = null,
    @SerializedName("deviceModel") val deviceModel: String? = null,
    @SerializedName("deviceOem") val deviceOem: String? = null,
    @SerializedName("community") val community: String? = null,
    @SerializedName("brand") val brand: String? = null,
    @SerializedName("reseller") val reseller: String? = null,
    // metadata
    @SerializedName("statsTitle") val statsTitle: String? = null,
    @SerializedName("media") val media: String? = null,
    @SerializedName("drm") val drm: String? = null,
    @SerializedName("conn") val connection: String? = null,
    @SerializedName("prt") val playRequestTime: Long? = null,
    @SerializedName("slt") val sourceLoadingTime: Long? = null,
    @SerializedName("ibt") val initialBufferingTime: Long? = null,
    @SerializedName("isPlaying") val isPlaying: Boolean? = null,
    @SerializedName("stalls") val stallsCount: Int? = null,
    @SerializedName("track") val track: String? = null,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null,
    @SerializedName("lang") val lang: String? = null,
    @SerializedName("asset") val asset: String? = null,
) {
    // Holds one option in the choices list as a label and value pair. Neither field has a default
    // or a nullable type, so each choice object in the JSON is expected to carry both keys.
    data class Choice(
        @SerializedName("label") val label: String,
        @SerializedName("value") val value: String
    )
}

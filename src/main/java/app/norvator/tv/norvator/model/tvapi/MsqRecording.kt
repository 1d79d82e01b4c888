/*
 * Gson fills this from JSON by the keys in @SerializedName, so desc lands in description and
 * watchProgress in progress.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Gson skips Kotlin null checks, so a missing key can leave even non-null properties null.
 */
data class MsqRecording(
    @SerializedName("desc")
    val description: String?,
    @SerializedName("title")
    val title: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type:String,
    @SerializedName("images")
    val images: List<AssetImage>,
    @SerializedName("isWatched")
    val isWatched: Boolean,
    @SerializedName("channelTitle")
    val channelTitle: String,
    @SerializedName("channelId")
    val channelId: String,
    @SerializedName("end")
    val end: Long,
    @SerializedName("start")
    val start: Long,
    @SerializedName("age")
    val age: Int,
    @SerializedName("watchProgress")
    val progress: Long
)

/*
 * Holds one rule parsed by Gson; in Kotlin code only type, title and id must be given, and
 * startAt, channel fields, duration and interval default to null when omitted.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.message_queue.query.Interval

import com.google.gson.annotations.SerializedName

data class Rule(
    @SerializedName("type")
    val type: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("startAt")
    val startAt: Long? = null,
    @SerializedName("channelId")
    val channelId: String? = null,
    @SerializedName("channelTitle")
    val channelTitle: String? = null,
    @SerializedName("duration")
    val duration: Int? = null,
    @SerializedName("interval")
    val interval: Interval? = null
)

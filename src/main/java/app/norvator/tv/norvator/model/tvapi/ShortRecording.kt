/*
 * Gson-mapped recording summary: id, channel id, and start and end times held as Long values.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortRecording(
        @SerializedName("id") val id: String,
        @SerializedName("channelId") val channelId: String,
        @SerializedName("start") val start: Long,
        @SerializedName("end") val end: Long
)

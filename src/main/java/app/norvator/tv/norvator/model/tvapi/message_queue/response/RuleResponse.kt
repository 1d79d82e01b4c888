/*
 * Gson-bound shape of one schedule rule. Type, title and id are declared non-null, while every
 * scheduling detail sits in the nested Params.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.message_queue.query.Interval

import com.google.gson.annotations.SerializedName

data class RuleResponse(

        @SerializedName("type")
        val type: String,

        @SerializedName("params")
        val params: Params,

        @SerializedName("title")
        val title: String,

        @SerializedName("id")
        val id: String
) {
    /**
     * Each field defaults to null, so a key missing from the JSON leaves that field null. Readers
     * must null-check startAt, channel, duration and interval.
     */
    data class Params(
            @SerializedName("startAt")
            val startAt: String? = null,

            @SerializedName("channelId")
            val channelId: String? = null,

            @SerializedName("channelTitle")
            val channelTitle: String? = null,

            @SerializedName("duration")
            val duration: Int? = null,

            @SerializedName("interval")
            val interval: Interval? = null
    )
}

package app.norvator.tv.norvator.model.tvapi.message_queue.query

import app.norvator.tv.norvator.model.tvapi.nowInTvApiDateFormat

import com.google.gson.annotations.SerializedName

data class WebSocketMessageQuery(

    @SerializedName("t")
    val type: MessageType,

    @SerializedName("d")
    val data: MessageDataQuery,

    /** Destination address of the message */
    @SerializedName("a")
    val deviceAddress: String? = null,

    /** Defaults to the current time in the TV API date format */
    @SerializedName("ts")
    val timestamp: String = nowInTvApiDateFormat,

    @SerializedName("re")
    val referenceId: String? = null,

    /** Starts from 0. Must be incremented each time message is re-sent */
    @SerializedName("ra")
    val retryAttemptCount: Int = 0
)

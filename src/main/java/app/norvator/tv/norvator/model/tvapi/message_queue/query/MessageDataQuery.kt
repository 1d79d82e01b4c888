/*
 * Defines a message payload mapped to JSON through Gson annotations, with every field nullable and
 * defaulting to null so a query sets only what it needs. The companion supplies two prebuilt
 * queries.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import app.norvator.tv.norvator.model.tvapi.ShortAsset

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName values, not the property names, fix the JSON keys; message maps to "Message"
 * with a capital M, unlike the lowercase keys around it.
 */
data class MessageDataQuery(
    @SerializedName("name")
    val dataName: DataName? = null,

    @SerializedName("params")
    val params: Params? = null,

    @SerializedName("source")
    val notifySource: NotifySource? = null,

    @SerializedName("asset")
    val assets: List<ShortAsset>? = null,

    @SerializedName("success")
    val success: Boolean? = null,

    @SerializedName("ready")
    val ready: Boolean? = null,

    @SerializedName("reason")
    val reason: String? = null,

    @SerializedName("choice")
    val choice: String? = null,

    @SerializedName("error")
    val error: String? = null,

    @SerializedName("Message")
    val message: String? = null,

    @SerializedName("errorLevel")
    val errorLevel: String? = null,

    @SerializedName("recordings")
    val recordings: List<Any>? = null,

    @SerializedName("rules")
    val rules: List<Any>? = null,

    @SerializedName("supportsRecurringRecordings")
    val supportsRecurringRecordings: Boolean? = null,

    @SerializedName("storageTotalSpace")
    val storageTotalSpace: Long? = null,

    @SerializedName("storageFreeSpace")
    val storageFreeSpace: Long? = null,

    @SerializedName("code")
    val code: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("context")
    val context: String? = null,

    @SerializedName("trace")
    val trace: String? = null
) {
    /**
     * Both entries are getters, so each access builds a new instance rather than sharing one.
     */
    companion object {
        /**
         * Sets only the name; params and every other field stay null.
         */
        val discover get() = MessageDataQuery(dataName = DataName.DISCOVER)

        /** Request update of users data */
        val requestUpdate
            get() = MessageDataQuery(
                dataName = DataName.UPDATE,
                params = Params(actor = Actor.USER)
            )
    }
}

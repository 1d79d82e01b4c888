/*
 * Network connection kinds. Each Gson wire name matches the serializedName string kept for use in
 * code.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

enum class ConnectionType(val serializedName: String) {
    @SerializedName("wlan")
    WLAN("wlan"),

    @SerializedName("mobile")
    MOBILE("mobile"),

    @SerializedName("ethernet")
    ETHERNET("ethernet")
}

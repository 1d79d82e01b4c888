/*
 * Gson model of a discovery row's more entry; it implements Serializable, so it can be passed
 * through Java serialization.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DiscoveryRowMore(
    @SerializedName("title") val title: String?,
    @SerializedName("assetId") val assetId: String?,
    @SerializedName("same") val same: Boolean?,
    @SerializedName("label") val label: String?,
    @SerializedName("labelParams") val labelParams: List<String>?
) : Serializable

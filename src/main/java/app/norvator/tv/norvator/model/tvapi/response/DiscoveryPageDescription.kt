/*
 * Gson model of a discovery page, holding its title, description, images and rows.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class DiscoveryPageDescription(
    @SerializedName("title") val title: String?,
    @SerializedName("desc") val desc: String?,
    @SerializedName("images") val images: ArrayList<AssetImageResponse>,
    @SerializedName("rows") val rows: List<DiscoveryRowResponse>
)

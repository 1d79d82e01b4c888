/*
 * Gson parses one search row: a label, its assets as ShortAssetResponse items, and an image type
 * that may be absent.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import com.google.gson.annotations.SerializedName

data class SearchCollectionRowResponse(
    @SerializedName("label") val label: String,
    @SerializedName("imageType") val imageType: AdapterImageType?,
    @SerializedName("assets") val assets: List<ShortAssetResponse>)

/*
 * Describes an asset in short form: its AssetType, id, optional title, label and description,
 * images, overlays, optional deals, parameters and an optional statistics title.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AssetType
import com.google.gson.annotations.SerializedName

/**
 * Images is a mutable ArrayList while overlays and deals are read-only lists; only deals is
 * nullable among the collections.
 */
data class ShortAssetResponse(
        @SerializedName("type") val type: AssetType,
        @SerializedName("id") val id: String,
        @SerializedName("title") val title: String?,
        @SerializedName("label") val label: String?,
        @SerializedName("desc") val desc: String?,
        @SerializedName("images") val images: ArrayList<AssetImageResponse>,
        @SerializedName("overlays") val overlays: List<AssetOverlayResponse>,
        @SerializedName("deals") val deals: List<AssetDealResponse>?,
        @SerializedName("params") val params: ShortAssetParamsResponse,
        @SerializedName("statsAssetTitle") val statsAssetTitle: String?
)

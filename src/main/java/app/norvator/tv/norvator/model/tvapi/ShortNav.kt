/*
 * Describes a navigation entry as a short asset, always passing AssetType.NAV and its id, title,
 * label, images and overlays up to ShortAsset.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName on pinProtected repeats the property name, so renaming the property keeps the
 * JSON key it reads.
 */
data class ShortNav(override val id: String,override val title: String,override val images: ArrayList<AssetImage>, override val overlays: List<AssetOverlay>,
                    val component: String?,val source: String?,override val label: String?,val componentTitle: String?,val params: NavAssetsParams?,val internalTitle: String?,
                    @SerializedName("pinProtected") val pinProtected: Boolean?
): ShortAsset(id, AssetType.NAV, title, label, images = images, overlays = overlays)

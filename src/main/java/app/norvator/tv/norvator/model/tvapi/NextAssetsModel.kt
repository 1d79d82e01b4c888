/*
 * Holds a list of short assets with an optional next asset, playlist and deletable type, and
 * implements Serializable so it can go through Java serialization.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class NextAssetsModel(
        val nextAsset: String?,
        val assets: List<ShortAsset>,
        val seriesGrouped: Boolean,
        val playlist: String?,
        val deletableType: DeletableType?
) : Serializable

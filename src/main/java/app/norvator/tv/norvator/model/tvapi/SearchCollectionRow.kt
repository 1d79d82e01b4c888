/*
 * Bundles one row's label, AdapterImageType and ShortAsset list together.
 */
package app.norvator.tv.norvator.model.tvapi

data class SearchCollectionRow(
    val label: String,
    val imageType: AdapterImageType,
    val assets: List<ShortAsset>
)

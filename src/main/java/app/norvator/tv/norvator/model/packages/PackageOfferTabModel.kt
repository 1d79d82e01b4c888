/*
 * Names a tab and the ShortAsset list it shows, kept serializable.
 */
package app.norvator.tv.norvator.model.packages

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import java.io.Serializable

data class PackageOfferTabModel(
    val tabName: String,
    val content: List<ShortAsset>,
) : Serializable

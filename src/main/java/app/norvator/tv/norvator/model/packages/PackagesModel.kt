/*
 * Joins PackageData with an optional ProductDetails; tag is a constructor var, so setting it
 * changes equals and hashCode.
 */
package app.norvator.tv.norvator.model.packages

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.tvapi.response.ProductDetails
import java.io.Serializable

data class PackagesModel(
    val packageData: PackageData,
    val tvapiProduct: ProductDetails?,
    var tag: AssetLabel? = null,
): Serializable

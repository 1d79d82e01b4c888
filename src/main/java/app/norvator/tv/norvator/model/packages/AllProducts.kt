/*
 * Gson maps the JSON "products" array into a list of ProductDetails.
 */
package app.norvator.tv.norvator.model.packages

import app.norvator.tv.norvator.model.tvapi.response.ProductDetails
import com.google.gson.annotations.SerializedName

data class AllProducts(
    @SerializedName("products")
    val products : List<ProductDetails>,
    )

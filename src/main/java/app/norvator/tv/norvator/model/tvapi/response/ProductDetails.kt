/*
 * Carries a product's id, name, description, optional price, start and end strings, an upsellable
 * flag and offer strings.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implementing Serializable lets instances pass through Java object serialization; price, start
 * and end are nullable.
 */
class ProductDetails(
        @SerializedName("id") val id: String,
        @SerializedName("name") val name: String,
        @SerializedName("desc") val desc: String,
        @SerializedName("price") val price: Int?,
        @SerializedName("start") val start: String?,
        @SerializedName("end") val end: String?,
        @SerializedName("upsellable") val upsellable: Boolean,
        @SerializedName("offers") val offers: List<String>
) : Serializable

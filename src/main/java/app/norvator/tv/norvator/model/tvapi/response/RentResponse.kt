/*
 * Reports a rent result: whether the asset was already rented, an optional entitlement, and a
 * label.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.entitlements.AssetEntitlement
import com.google.gson.annotations.SerializedName

data class RentResponse(
        @SerializedName("alreadyRented") val alreadyRented: Boolean,
        @SerializedName("entitlement") val entitlement: AssetEntitlement?,
        @SerializedName("label") val label: String,
        @SerializedName("labelParams") val labelParams: List<String>? = null
)

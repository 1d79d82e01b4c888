package app.norvator.tv.norvator.model.entitlements

import com.google.gson.annotations.SerializedName

/** A product the user is entitled to. */
data class ProductEntitlement(@SerializedName("id") val id: String = "", @SerializedName("name") val name: String = "")

/** An offer the user is entitled to. */
data class OfferEntitlement(@SerializedName("id") val id: String = "", @SerializedName("name") val name: String = "")

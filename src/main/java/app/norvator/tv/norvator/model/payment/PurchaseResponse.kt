/*
 * Holds the reply to a purchase; label, result, ssoToken and statusCode are all nullable strings,
 * so a missing or null value does not break construction.
 */
package app.norvator.tv.norvator.model.payment

import com.google.gson.annotations.SerializedName

data class PurchaseResponse(
    @SerializedName("label") val label: String?,
    @SerializedName("result") val result: String?,
    @SerializedName("ssoToken") val ssoToken: String?,
    @SerializedName("statusCode") val statusCode: String?
)

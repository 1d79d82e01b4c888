/*
 * Carries the brand, SSO token and PIN that Gson serializes under the keys shown.
 */
package app.norvator.tv.norvator.model.login.reverpairing_tvapi

import com.google.gson.annotations.SerializedName

/**
 * All three fields are nullable, and Gson by default leaves null fields out of the JSON it writes.
 */
data class ReversePairingConfirmTVAPIParams(
    @SerializedName("brand")
    val brand: String?,
    @SerializedName("ssoToken")
    val ssoToken: String?,
    @SerializedName("pin")
    val pin: String?
)

/*
 * Holds a reverse-pairing confirmation reply that Gson fills by key. The key "Message" is
 * capitalized while the other keys are lower-case.
 */
package app.norvator.tv.norvator.model.login.reverpairing_tvapi

import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import com.google.gson.annotations.SerializedName

/**
 * pairingResult is read from the JSON key "result". Any key missing from the reply leaves its
 * field null.
 */
data class ReversePairingConfirmTVAPIResponse(
    @SerializedName("label")
    val label: String?,
    @SerializedName("Message")
    val message: String?,
    @SerializedName("result")
    val pairingResult: AuthenticationResult?,
    @SerializedName("userCode")
    val userCode: String?
)

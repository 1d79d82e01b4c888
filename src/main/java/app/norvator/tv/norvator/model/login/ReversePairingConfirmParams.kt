/*
 * Gson request body holding text and an optional removeDevice value.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

data class ReversePairingConfirmParams(
    @SerializedName("text") val text: String,
    @SerializedName("removeDevice") val removeDevice: String?
)

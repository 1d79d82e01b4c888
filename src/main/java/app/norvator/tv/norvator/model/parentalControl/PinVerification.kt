/*
 * Wraps the single PIN to check, serialized by Gson under the pin key.
 */
package app.norvator.tv.norvator.model.parentalControl

import com.google.gson.annotations.SerializedName

data class PinVerification(
    @SerializedName("pin")
    var pin: String
)

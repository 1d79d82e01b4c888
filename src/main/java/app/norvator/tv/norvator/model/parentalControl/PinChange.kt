/*
 * Carries the old and new PIN for a change, serialized by Gson as oldPin and newPin.
 */
package app.norvator.tv.norvator.model.parentalControl

import com.google.gson.annotations.SerializedName

data class PinChange(
    @SerializedName("oldPin")
    var oldPin: String,
    @SerializedName("newPin")
    var newPin: String
)

/*
 * Gson-mapped reply carrying a device id that may be null.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

data class ReversePairingConfirmResponse(@SerializedName("deviceId") val deviceId: String?)

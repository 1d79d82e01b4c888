/*
 * Gson request body that pairs device info with an email address; the JSON key for the address is
 * the all-lowercase emailaddress.
 */
package app.norvator.tv.norvator.model.tvapi_login.forgot_password

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import com.google.gson.annotations.SerializedName

data class ForgotPasswordRequest(@SerializedName("deviceInfo") val deviceInfo: DeviceInfo,
                                 @SerializedName("emailaddress") val emailAddress : String)

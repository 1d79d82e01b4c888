/*
 * Login response read by Gson: SSO token, refresh token and device id, each null when absent.
 */
package app.norvator.tv.norvator.model.tvapi_login.response

import com.google.gson.annotations.SerializedName

data class AuthenticationResult(
    @SerializedName("ssoToken") val ssoToken: String?,
    @SerializedName("refreshToken") val refreshToken: String?,
    @SerializedName("deviceId") val deviceId: String?
)

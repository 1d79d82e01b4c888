/*
 * Gson request body for a token login that carries device info plus optional aid and ssoToken
 * values.
 */
package app.norvator.tv.norvator.model.tvapi_login.login

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import com.google.gson.annotations.SerializedName

/**
 * The defaulted aid comes before deviceInfo, so callers that omit aid must pass deviceInfo and
 * ssoToken by name.
 */
data class LoginByTokenRequest(@SerializedName("token") val token: String,
                               @SerializedName("aid") val aid: String? = null,
                               @SerializedName("deviceInfo") val deviceInfo: DeviceInfo, @SerializedName("ssoToken") val ssoToken: String?)

/*
 * Response body read by Gson; ssoToken is left null when the key is absent.
 */
package app.norvator.tv.norvator.model.tvapi_login.login

import com.google.gson.annotations.SerializedName

data class LoginByTokenResponse(
        @SerializedName("ssoToken") var ssoToken: String?
)

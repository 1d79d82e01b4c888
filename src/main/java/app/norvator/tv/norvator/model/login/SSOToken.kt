/*
 * Gson wrapper for the "ssotoken" field, which defaults to an empty string.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

data class SSOToken(
    @SerializedName("ssotoken")
    var ssoToken: String = ""
)

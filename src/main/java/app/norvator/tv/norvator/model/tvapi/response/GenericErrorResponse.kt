/*
 * Carries an API error body: message, label with parameters, error level, backoff value, SSO
 * logout flag and tokens, and an optional nested solution.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin adds a no-argument constructor and Gson keeps defaults
 * for absent keys; message comes from the capitalized key "Message".
 */
data class GenericErrorResponse(
    @SerializedName("label")
    val label: String? = null,
    @SerializedName("userCode")
    val userCode: String? = null,
    @SerializedName("errorLevel")
    val errorLevel: String? = null,
    @SerializedName("Message")
    val message: String = "",
    @SerializedName("backoff")
    val backoff: Long? = null,
    @SerializedName("solution")
    val solution: GenericErrorSolution? = null,
    @SerializedName("ssoLogout")
    val ssoLogout: Boolean? = null,
    @SerializedName("ssoToken")
    val ssoToken: String? = null,
    @SerializedName("labelParams")
    val labelParams: List<String>? = null,
    @SerializedName("refreshToken")
    val refreshToken: String? = null,
)

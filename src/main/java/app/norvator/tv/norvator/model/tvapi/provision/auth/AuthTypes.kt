/*
 * Holds authentication setup types: token strategy kinds, the functions an SSO authenticator
 * offers, each with a url and label, and the outcome of an XML auth reply.
 * AuthenticationFunctionResponse has one nullable field per function key, so a function the
 * authenticator does not offer stays null.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

import com.google.gson.annotations.SerializedName

/**
 * Has no serialized names, so Gson reads the exact constant names.
 */
enum class TokenStrategyType { REFRESH, SSO, M7SSO }

/** Functions a SSO authenticator offers (keys of its `functions`). */
enum class AuthenticationFunction {
    /**
     * These names must match the JSON keys of AuthenticationFunctionResponse's fields.
     */
    @SerializedName("login") LOGIN,
    @SerializedName("register") REGISTER,
    @SerializedName("forgotPassword") FORGOT_PASSWORD,
    @SerializedName("changePassword") CHANGE_PASSWORD
}

data class AuthenticationFunctionItem(
    @SerializedName("url") val url: String?,
    @SerializedName("label") val label: String?
)

data class AuthenticationFunctionResponse(
    @SerializedName("login") val login: AuthenticationFunctionItem?,
    @SerializedName("register") val register: AuthenticationFunctionItem?,
    @SerializedName("forgotPassword") val forgotPassword: AuthenticationFunctionItem?,
    @SerializedName("changePassword") val changePassword: AuthenticationFunctionItem?
)

enum class XmlAuthResponseState { SUCCESS, FAILURE }

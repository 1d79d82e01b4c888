/*
 * Gson fills this data class from one authenticator entry in JSON, matching fields by their
 * SerializedName keys.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields reflectively, so title, key and type can still end up null at runtime if the
 * JSON omits them.
 */
data class TvApiSsoAuthenticatorResponse(
    @SerializedName("title") val title: String,
    @SerializedName("key") val key: String,
    @SerializedName("type") val type: String,
    @SerializedName("default") val default: Boolean?,
    @SerializedName("functions") val authenticationFunctions: AuthenticationFunctionResponse?,
    @SerializedName("forcedRefresh") val forcedRefresh: Boolean?,
    @SerializedName("forcedRefreshDelay") val forcedRefreshDelay: Int?,
)

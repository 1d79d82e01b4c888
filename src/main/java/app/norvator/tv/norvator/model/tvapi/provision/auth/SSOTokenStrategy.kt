/*
 * Each subtype wraps one token string and marks its kind, and getToken returns that string only
 * when the requested type matches the subtype.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

sealed class SSOTokenStrategy(val token: String) {

    /**
     * Any mismatch between the requested type and the subtype yields null.
     */
    fun getToken(type: TokenStrategyType): String? = when {
        type == TokenStrategyType.REFRESH && this is RefreshToken -> token
        type == TokenStrategyType.SSO && this is SSOToken -> token
        type == TokenStrategyType.M7SSO && this is M7SSOToken -> token
        else -> null
    }

    class RefreshToken(token: String) : SSOTokenStrategy(token)
    class SSOToken(token: String) : SSOTokenStrategy(token)
    class M7SSOToken(token: String) : SSOTokenStrategy(token)
}

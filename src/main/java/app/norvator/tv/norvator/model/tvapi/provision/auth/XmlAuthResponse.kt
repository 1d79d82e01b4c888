/*
 * Holds an XML auth reply with a token, a state and a message, each nullable.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

data class XmlAuthResponse(
    val m7sSSOToken: String?,
    val response: XmlAuthResponseState?,
    val message: String?,
)

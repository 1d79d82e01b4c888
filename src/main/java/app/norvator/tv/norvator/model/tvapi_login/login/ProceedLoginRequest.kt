/*
 * Gson request body that sends a ticket string together with a free-form userInput map.
 */
package app.norvator.tv.norvator.model.tvapi_login.login

import com.google.gson.annotations.SerializedName

class ProceedLoginRequest(@SerializedName("ticket") val ticket: String, @SerializedName("userInput") val userInput: Map<String, Any>)

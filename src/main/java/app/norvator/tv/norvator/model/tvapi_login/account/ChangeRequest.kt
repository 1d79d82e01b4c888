/*
 * Request body that sends free-form user input under the JSON key userInput.
 */
package app.norvator.tv.norvator.model.tvapi_login.account

import com.google.gson.annotations.SerializedName

class ChangeRequest(@SerializedName("userInput") val userInput: Map<String, Any>)

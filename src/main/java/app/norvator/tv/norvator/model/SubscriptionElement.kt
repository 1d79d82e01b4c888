/*
 * Holds a token and URL pair as a serializable value, built from a JSON object that must carry
 * both fields.
 */
package app.norvator.tv.norvator.model

import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

data class SubscriptionElement(val token: String, val url: String) : Serializable {
    companion object {
        @Throws(JSONException::class)
        fun initDefaultSubscriptionElement(tokenObj: JSONObject): SubscriptionElement {
            // getString throws JSONException when the key is absent, so the factory fails rather
            // than returning a partial element.
            val token = tokenObj.getString("token")
            val url = tokenObj.getString("url")
            return SubscriptionElement(token, url)
        }
    }
}

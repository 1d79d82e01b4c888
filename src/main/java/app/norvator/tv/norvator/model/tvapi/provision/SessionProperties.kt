/*
 * Brand and environment of a session, both nullable, as named in JSON.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class SessionProperties(
    @SerializedName("brand") val brand: String?,
    @SerializedName("environment") val environment: String?
)

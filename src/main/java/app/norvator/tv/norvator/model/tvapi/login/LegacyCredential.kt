/*
 * Holds old-style login values as Gson-mapped fields; each is nullable and defaults to null, so
 * any can be absent.
 */
package app.norvator.tv.norvator.model.tvapi.login

import com.google.gson.annotations.SerializedName

data class LegacyCredential(
    @SerializedName("sapiSecret") val sapiSecret: String? = null,
    @SerializedName("refreshToken") val refreshToken: String? = null,
    @SerializedName("connectedTVSerial") val connectedTVSerial: Boolean? = null
)

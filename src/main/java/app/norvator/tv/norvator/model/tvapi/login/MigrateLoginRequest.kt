/*
 * Request body pairing a DeviceInfo with a LegacyCredential; Gson writes them under the keys
 * deviceInfo and legacyCredential, and both are required.
 */
package app.norvator.tv.norvator.model.tvapi.login

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import com.google.gson.annotations.SerializedName

data class MigrateLoginRequest(
    @SerializedName("deviceInfo") val deviceInfo: DeviceInfo,
    @SerializedName("legacyCredential") val legacyCredential: LegacyCredential
)

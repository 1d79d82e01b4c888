/*
 * Gson request body for a first login, sent with device info.
 */
package app.norvator.tv.norvator.model.tvapi_login.login

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import com.google.gson.annotations.SerializedName

/**
 * provisionData is required here, unlike in DemoRequest, while oldSsoToken may be null.
 */
class FirstLoginRequest(@SerializedName("provisionData") val provisionData: String,
                        @SerializedName("deviceInfo") val deviceInfo: DeviceInfo,
                        @SerializedName("oldSsoToken") val oldSsoToken: String?)

/*
 * Gson request body that pairs optional provision data with device info under the annotated keys.
 */
package app.norvator.tv.norvator.model.tvapi_login.demo

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import com.google.gson.annotations.SerializedName

class DemoRequest(@SerializedName("provisionData") val provisionData: String?, @SerializedName("deviceInfo") val deviceInfo: DeviceInfo)

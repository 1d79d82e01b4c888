/*
 * Describes a device in JSON: type and model are typed non-null, the rest may be null, and each
 * field name equals its JSON key.
 */
package app.norvator.tv.norvator.model.tvapi_login

import com.google.gson.annotations.SerializedName

data class DeviceInfo(
    @SerializedName("deviceType") val deviceType: String,
    @SerializedName("deviceModel") val deviceModel: String,
    @SerializedName("deviceOem") val deviceOem: String?,
    @SerializedName("deviceSerial") val deviceSerial: String?,
    @SerializedName("osVersion") val osVersion: String?,
    @SerializedName("appVersion") val appVersion: String?,
    @SerializedName("brand") val brand: String?
)

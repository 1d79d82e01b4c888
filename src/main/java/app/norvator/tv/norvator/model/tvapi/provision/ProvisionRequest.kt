/*
 * Models a request as a Gson-mapped set of string fields that describe a device, plus optional
 * credential and token values. Only the device type and model must be given; every other field
 * defaults to null.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class ProvisionRequest(
    @SerializedName("deviceType") val deviceType: String,
    @SerializedName("deviceModel") val deviceModel: String,
    @SerializedName("macAddress") val macAddress: String? = null,
    @SerializedName("deviceSerial") val deviceSerial: String? = null,
    @SerializedName("deviceOem") val deviceOem: String? = null,
    @SerializedName("fwVersion") val fwVersion: String? = null,
    @SerializedName("osVersion") val osVersion: String? = null,
    @SerializedName("appVersion") val appVersion: String? = null,
    @SerializedName("devicePrettyName") val devicePrettyName: String? = null,
    @SerializedName("appTvOperator") val appTvOperator: String? = null,

    /** Login data */
    @SerializedName("memberId") val memberId: String? = null,
    @SerializedName("groupKeyId") val groupKeyId: String? = null,
    @SerializedName("groupKeyTime") val groupKeyTime: String? = null,
    @SerializedName("groupKeySignature") val groupKeySignature: String? = null,
    @SerializedName("sapiToken") val sapiToken: String? = null,
    @SerializedName("m7SsoToken") val m7SsoToken: String? = null,
    @SerializedName("pairingCode") val pairingCode: String? = null,

    @SerializedName("refreshToken") val refreshToken: String? = null,
    @SerializedName("removeDevice") val removeDevice: String? = null,

    @SerializedName("oldToken") val oldToken: String? = null,
    @SerializedName("brand") val brand: String? = null,
    @SerializedName("environment") val environment: String? = null,
    @SerializedName("provisionData") val provisionData: String? = null,
)

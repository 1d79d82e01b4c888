/*
 * Carries the fields of a login request body for Gson serialization; each @SerializedName sets the
 * JSON key, so the property token is written under the key sapiToken rather than its Kotlin name.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

/**
 * Only oldToken, memberId and provisionData have defaults; memberId defaults to the string "0"
 * rather than null, and featureLevel must always be passed.
 */
data class TvApiLoginRequest(

        @SerializedName("sapiToken")
        val token: String,
        @SerializedName("deviceModel")
        val deviceModel: String,
        @SerializedName("deviceType")
        val deviceType: String,
        @SerializedName("osVersion")
        val osVersion: String,
        @SerializedName("appVersion")
        val appVersion: String,
        @SerializedName("deviceSerial")
        val deviceSerial: String,
        @SerializedName("deviceOem")
        val deviceOem: String,
        @SerializedName("brand")
        val brand: String,
        @SerializedName("oldToken")
        val oldToken: String? = null,
        @SerializedName("memberId")
        val memberId: String? = "0",
        @SerializedName("provisionData")
        val provisionData: String? = null,
        @SerializedName("featureLevel")
        val featureLevel: Int
)

/*
 * Gson-mapped session data. Gson takes dotted names such as "FPData.FPKey" as literal keys, not
 * nested objects. Every field except the subscriber id may be null.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

data class SessionParams(
    @SerializedName("User.Status") val userStatus: String?,
    @SerializedName("FPData.FPTimeInterval") val fingerprintTimeInterval: Int?,
    @SerializedName("FPData.FPKey") val fingerprintKey: String?,
    @SerializedName("FPData.FPIsAliveUrl") val fingerprintIsAliveUrl: String?,
    @SerializedName("FPData.FPKeyGenDate") val fingerprintKeyGenDate: Long?,
    @SerializedName("User.SubscriberId") val userSubscriberId: String
)

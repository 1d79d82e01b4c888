/*
 * Gson fills this parsed JSON reply, where every field is nullable, so a missing key stays null;
 * the key start lands in startTimestamp.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class ConverterFromTVApiResponse(
    @SerializedName("locId") val locId: String?,
    @SerializedName("id") val id: Int?,
    @SerializedName("realSid") val realSid: Int?,
    @SerializedName("start") val startTimestamp: String?,
    @SerializedName("type") val type: TVApiAssetType?
)

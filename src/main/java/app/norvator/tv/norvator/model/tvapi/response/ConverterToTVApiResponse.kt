/*
 * Gson reads the JSON key assetId into the property named id.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class ConverterToTVApiResponse(
    @SerializedName("assetId") val id: String)

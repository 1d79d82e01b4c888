/*
 * Holds a url, available languages, preferred audio languages, and a flag image base url read from
 * the key "flagImageUrl".
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class LanguageResponse(
    @SerializedName("url")
    val url: String,
    @SerializedName("available")
    val available: List<String>,
    @SerializedName("flagImageUrl")
    val countryFlagsBaseUrl: String?,
    @SerializedName("preferredAudio")
    val preferredAudio: List<String>?
)

/*
 * User settings read through Gson; langCode is mapped from the JSON key language instead of from
 * its own name.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class Settings(
        @SerializedName("parentalControlEnabled") val parentalControlEnabled: Boolean,
        @SerializedName("parentalGuidanceAge") val parentalGuidanceAge: Int,
        @SerializedName("language") val langCode: String? = null
)

/*
 * Gson-parsed pair of the parental control switch and guidance age, bound by @SerializedName keys.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class PcSettings(
    @SerializedName("parentalControlEnabled")
    val parentalControlEnabled: Boolean,
    @SerializedName("parentalGuidanceAge")
    val parentalGuidanceAge: Int
)

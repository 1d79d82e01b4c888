/*
 * Gson fills the package list from "GroupList"; every field is nullable, so a missing key gives
 * null, not an empty list.
 */
package app.norvator.tv.norvator.model.packages

import com.google.gson.annotations.SerializedName

data class Packages(
    @SerializedName("GroupList")
    val packages: List<PackageData>?,
    @SerializedName("Status")
    val status: Int?,
    @SerializedName("StatusCode")
    val statusCode: Int?,
    @SerializedName("Message")
    val message: String?,
    @SerializedName("Description")
    val description: String?,
)

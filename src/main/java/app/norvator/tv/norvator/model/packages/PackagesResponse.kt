/*
 * Outer wrapper where Gson reads the Packages object from "customData"; statusCode is a String
 * here but an Int inside Packages.
 */
package app.norvator.tv.norvator.model.packages

import com.google.gson.annotations.SerializedName

data class PackagesResponse(
    @SerializedName("result")
    val result: String?,
    @SerializedName("customData")
    val packagesData: Packages?,
    @SerializedName("statusCode")
    val statusCode: String?,
    @SerializedName("label")
    val label: String?,
)

/*
 * User account details that Moshi reads from JSON keys such as "communityname"; a missing key
 * leaves its empty string or 0L default when Moshi's Kotlin support builds the object.
 */
package app.norvator.tv.norvator.model

import com.squareup.moshi.Json

data class UserInfo(
    @Json(name = "name") val name: String = "",
    @Json(name = "communityname") val communityName: String = "",
    @Json(name = "brandname") val brandName: String = "",
    @Json(name = "resellerid") val resellerID: String = "",
    @Json(name = "flags") val flags: Long = 0L,
)

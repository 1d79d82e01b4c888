/*
 * Holds optional sort, limit and group values; each stays null when the JSON lacks it.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class QueryParamsResponse(
        @SerializedName("sort") val sort: String?,
        @SerializedName("limit") val limit: Int?,
        @SerializedName("group") val group: String?
)

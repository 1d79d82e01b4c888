/*
 * Wraps the list of search rows that Gson reads from the JSON key collection.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class SearchCollectionsResponse(
    @SerializedName("collection") val collection: List<SearchCollectionRowResponse>)

/*
 * Gson maps one library row onto nullable fields; children holds further rows of this same type,
 * so rows nest as a tree of any depth.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class LibraryRowResponse(
    @SerializedName("key") val key: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("collection") val collection: LibraryCollectionResponse?,
    @SerializedName("children") val children: List<LibraryRowResponse>?
)

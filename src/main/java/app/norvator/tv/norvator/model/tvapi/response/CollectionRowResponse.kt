/*
 * Gson model of one collection row; rows nest through children, so a tree of any depth is parsed
 * into this one type.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Every field except owner is nullable, and query is the only var, so it can be reassigned after
 * parsing.
 */
data class CollectionRowResponse(
    @SerializedName("key") val key: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("owner") val owner: String,
    @SerializedName("collection") val collection: LibraryCollectionResponse?,
    @SerializedName("children") val children: List<CollectionRowResponse>?,
    @SerializedName("imageType") val imageType: String?,
    @SerializedName("query") var query: String?,
    @SerializedName("params") val queryParamsResponse: QueryParamsResponse?,
    @SerializedName("labelParams") val labelParams: List<String>?,
    @SerializedName("access") val access: AssetGroupAccessResponse?,
    @SerializedName("assets") val assets: List<ShortAssetResponse>?
)

/*
 * Describes one discovery row as Gson reads it from JSON: a title and query, optional display
 * flags, style, render type, refresh value, label with parameters, and a nested "more" object.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Each field binds to the JSON key in its SerializedName, with the key "more" filling
 * discoveryRowMore, and any absent key leaves its nullable field null.
 */
data class DiscoveryRowResponse(
    @SerializedName("title")
    val title: String,
    @SerializedName("type")
    val type: String?,
    @SerializedName("imageType")
    val imageType: String?,
    @SerializedName("query")
    val query: String,
    @SerializedName("clickAction")
    val clickAction: String?,
    @SerializedName("hideTitle")
    val hideTitle: Boolean?,
    @SerializedName("style")
    val style: String?,
    @SerializedName("refresh")
    val refresh: Int?,
    @SerializedName("hideAssetTitle")
    val hideAssetTitle: Boolean?,
    @SerializedName("hideAssetSubtitle")
    val hideAssetSubtitle: Boolean?,
    @SerializedName("renderType")
    val renderType: String?,
    @SerializedName("more")
    val discoveryRowMore: DiscoveryRowMore?,
    @SerializedName("label")
    val label: String?,
    @SerializedName("labelParams")
    val labelParams: List<String>?
)

/*
 * Gson wrapper that reads the row list from either the library key or the collection key.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class CollectionsResponse(@SerializedName(value = "library", alternate = ["collection"]) val collections: List<CollectionRowResponse>)

/*
 * Gson fills library from the JSON key library or from its alternate key collection.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class LibraryResponse(
    @SerializedName(value = "library", alternate = ["collection"]) val library: List<LibraryRowResponse>)

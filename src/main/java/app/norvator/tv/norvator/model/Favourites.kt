package app.norvator.tv.norvator.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model mapping the JSON field favourites to a list of strings.
 */
class Favourites(
    @SerializedName("favourites")
    val favourites: List<String>
)

package app.norvator.tv.norvator.model.owner

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A VOD content owner (provider) as the legacy API lists it. */
data class Owner(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("flags") val flags: Int = 0,
    @SerializedName("type") val type: OwnersType? = null
) : Serializable

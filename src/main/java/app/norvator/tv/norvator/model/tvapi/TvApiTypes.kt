package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** What kind of user list the assets of a row belong to (the items can be removed from it). */
enum class DeletableType { RECORDINGS, BOOKMARKS, REMINDERS, DOWNLOADS }

enum class AdapterImageType {
    @SerializedName("portrait") PORTRAIT,
    @SerializedName("landscape") LANDSCAPE
}

/** Collection query of a library row. */
data class LibraryCollection(val query: String?, val sort: String?, val limit: Int?) : Serializable

open class NetworkException(error: Throwable) : Exception(error)

enum class ComponentType { DISCOVERY, RECORDINGS, SEARCH, MORE, LIVE_TV, SHORTS }

enum class ComponentLocation { START, TOP }

data class DeviceEntry(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("lastUsed") val lastUsed: String?
) : Serializable

data class DeviceList(
    @SerializedName("devices") val devices: List<DeviceEntry>?,
    @SerializedName("maxDevices") val maxDevices: Int?
)

data class UpsellParams(
    @SerializedName("productId") val productId: String?,
    @SerializedName("url") val url: String?
)

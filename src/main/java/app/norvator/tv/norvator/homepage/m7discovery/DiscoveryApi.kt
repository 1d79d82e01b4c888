package app.norvator.tv.norvator.homepage.m7discovery

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's discovery sections: the items of one section type, for the session's user. */
interface DiscoveryApi {
    @GET("api/discovery/{type}")
    fun section(
        @Header("X-Secret") secret: String?,
        @Path("type") type: String,
        @Query("name") name: String?,
        @Query("owner") owner: String?,
        @Query("days") days: Int,
        @Query("genres") genres: String?,
        @Query("superGenre") superGenre: Int,
        @Query("stations") stations: String?
    ): Single<List<DiscoveryItem>>
}

/** One item of a section: a programme (subtitle: its channel), a VOD (its owner) or a channel (what is on). */
class DiscoveryItem(val id: String = "", val title: String = "", val subtitle: String? = null)

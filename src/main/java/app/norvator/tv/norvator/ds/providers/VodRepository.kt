package app.norvator.tv.norvator.ds.providers

import app.norvator.tv.norvator.ds.models.owner.OwnerUtils
import app.norvator.tv.norvator.model.channel.PickMixOffer
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.model.owner.OwnersType
import app.norvator.tv.norvator.model.vod.Vod
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The VOD part of the backend (owners, VOD lists, genres) and the pick&mix confirmation, for the session's user. */
class VodRepository(private val dp: DataProvider) {

    interface VodApi {
        @GET("api/vod/owners")
        fun owners(@Header("X-Secret") secret: String?, @Query("type") type: OwnersType?): Single<List<Owner>>

        @GET("api/vod/kinds")
        fun kinds(@Header("X-Secret") secret: String?, @Query("owners") owners: String): Single<Map<String, List<String>>>

        @GET("api/vod/genres")
        fun genres(@Header("X-Secret") secret: String?, @Query("owners") owners: String): Single<List<String>>

        @GET("api/vod/list")
        fun list(
            @Header("X-Secret") secret: String?, @Query("owner") owner: String?, @Query("type") type: OwnersType?,
            @Query("feed") feed: String?, @Query("kind") kind: String, @Query("genres") genres: String?, @Query("offset") offset: Int, @Query("limit") limit: Int
        ): Single<List<Vod>>

        @POST("api/pickmix")
        fun pickMix(@Header("X-Secret") secret: String?, @Body choice: PickMixChoice): Single<PickMixOffer>
    }

    class PickMixChoice(val offer: Long, val stations: List<Int>, val pin: String)

    private fun api(): VodApi = Retrofit.Builder()
        .baseUrl(dp.webRequest().baseUrl)
        .addConverterFactory(GsonConverterFactory.create(dp.webRequest().gson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(VodApi::class.java)

    private fun secret() = dp.account().secret()

    /** The owners of [type] (all when null); kept, so the VODs read later get their owner. */
    fun owners(type: OwnersType?): Single<List<Owner>> =
        api().owners(secret(), type).doOnSuccess { OwnerUtils.saveOwners(dp.sharedPrefs(), it) }

    /** The content owners the user can reach (catch-up owners among them). */
    fun getAccessibleOwner(): Observable<List<Owner>> = dp.catchups().getAccessibleOwner()

    /** The content kinds ("movies", "series") each owner has, by owner id. */
    fun kinds(owners: List<Owner>): Single<Map<String, List<String>>> = api().kinds(secret(), owners.joinToString(",") { it.id })

    /** The genres of the owners' VODs, sorted. */
    fun genres(owners: List<Owner>): Single<List<String>> = api().genres(secret(), owners.joinToString(",") { it.id })

    /** One page of the VODs of [kind] of an owner, an owners type or a feed, narrowed by genres. */
    fun list(owner: String?, type: OwnersType?, feed: String?, kind: String, genres: List<String>, offset: Int, limit: Int): Single<List<Vod>> =
        api().list(secret(), owner, type, feed, kind, genres.joinToString(",").ifEmpty { null }, offset, limit)

    /** Confirms the stations picked in a pick&mix offer with the user's PIN; the offer as it now is. */
    fun pickMix(offer: Long, stations: List<Int>, pin: String): Single<PickMixOffer> = api().pickMix(secret(), PickMixChoice(offer, stations, pin))
}

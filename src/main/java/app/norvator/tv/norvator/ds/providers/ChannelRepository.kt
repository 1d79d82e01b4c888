package app.norvator.tv.norvator.ds.providers

import app.norvator.tv.norvator.model.channel.Channel
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's channel list (with its filters) and the user's favourite channels. */
class ChannelRepository(private val dp: DataProvider) {

    interface ChannelApi {
        @GET("api/channels")
        fun channels(
            @Header("X-Secret") secret: String?,
            @Query("categories") categories: String?,
            @Query("favourites") favouritesOnly: Boolean,
            @Query("replay") replayOnly: Boolean
        ): Single<List<Channel>>

        @POST("api/favourites/{station}")
        fun addFavourite(@Header("X-Secret") secret: String?, @Path("station") stationId: Long): Single<List<String>>

        @DELETE("api/favourites/{station}")
        fun removeFavourite(@Header("X-Secret") secret: String?, @Path("station") stationId: Long): Single<List<String>>
    }

    private fun api(): ChannelApi = Retrofit.Builder()
        .baseUrl(dp.webRequest().baseUrl)
        .addConverterFactory(GsonConverterFactory.create(dp.webRequest().gson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ChannelApi::class.java)

    /** The channels of the given categories (all when none), only the favourites or only those with replay if asked. */
    fun channels(categories: List<String>, favouritesOnly: Boolean, replayOnly: Boolean): Single<List<Channel>> =
        api().channels(dp.account().secret(), categories.takeIf { it.isNotEmpty() }?.joinToString(","), favouritesOnly, replayOnly)

    /** Adds or removes the channel from the favourites; the names of the favourite channels after it. */
    fun setFavourite(channel: Channel, favourite: Boolean): Single<List<String>> =
        if (favourite) api().addFavourite(dp.account().secret(), channel.langStationId)
        else api().removeFavourite(dp.account().secret(), channel.langStationId)
}

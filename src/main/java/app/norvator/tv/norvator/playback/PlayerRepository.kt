package app.norvator.tv.norvator.playback

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import app.norvator.tv.norvator.model.stream.MediaUrl
import app.norvator.tv.norvator.player.heartbeat.HeartbeatDeserializer
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The backend's player calls: the stream URL of what is played and the playback heartbeat. */
class PlayerRepository(private val dp: DataProvider) {

    interface PlayerApi {
        /** Live: [channel] (station id); replay: also [program] (its locId); VOD: [vod] (its id). */
        @GET("player/mediaurl")
        fun mediaUrl(@Query("channel") channel: Long?, @Query("program") program: String?,
                     @Query("vod") vod: Int?): Single<MediaUrl>

        @POST("player/heartbeat")
        fun heartbeat(@Body body: JsonObject): Single<HeartbeatResponse>
    }

    private fun api(): PlayerApi = Retrofit.Builder()
        .baseUrl(dp.webRequest().baseUrl)
        .addConverterFactory(GsonConverterFactory.create(
            dp.webRequest().gson().newBuilder().registerTypeAdapter(HeartbeatResponse::class.java, HeartbeatDeserializer()).create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(PlayerApi::class.java)

    fun mediaUrl(channel: Long?, program: String?, vod: Int?): Single<MediaUrl> = api().mediaUrl(channel, program, vod)

    /** A beat for [content] ("channel" or "vod" to its id); [token]: the previous reply's, null on the first. */
    fun heartbeat(content: Pair<String, String>, token: String?): Single<HeartbeatResponse> {
        val body = JsonObject()
        body.addProperty(content.first, content.second)
        token?.let { body.addProperty("heartbeattoken", it) }
        return api().heartbeat(body)
    }
}

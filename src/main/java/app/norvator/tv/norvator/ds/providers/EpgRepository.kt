package app.norvator.tv.norvator.ds.providers

import app.norvator.tv.norvator.model.channel.Epg
import app.norvator.tv.norvator.model.program.Program
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/** The legacy EPG from the backend, read with the app's Gson set-up (EpgDeserializer, ProgramDeserializer). */
class EpgRepository(private val dp: DataProvider) {

    interface EpgApi {
        @GET("api/epg")
        fun epg(@Header("X-Secret") secret: String?): Single<Epg>

        @GET("api/epg/programs")
        fun programs(@Query("station") stationId: Long, @Query("from") from: Long, @Query("to") to: Long): Single<List<Program>>
    }

    private fun api(): EpgApi = Retrofit.Builder()
        .baseUrl(dp.webRequest().baseUrl)
        .addConverterFactory(GsonConverterFactory.create(dp.webRequest().gson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(EpgApi::class.java)

    /** The channels the user sees, by number, with the offer flags of the session's subscription. */
    fun epg(): Single<Epg> = api().epg(dp.account().secret())

    /** The programmes of [stationId] overlapping [from, to) (ms), by start time. */
    fun programs(stationId: Long, from: Long, to: Long): Single<List<Program>> = api().programs(stationId, from, to)
}

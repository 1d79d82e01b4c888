package app.norvator.tv.norvator.ds.providers

import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.model.program.Program
import io.reactivex.Observable
import io.reactivex.Single
import org.joda.time.LocalDate
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/** The backend's content owners and the catch-ups of the catch-up owners (genres, programmes). */
class CatchupRepository(private val dp: DataProvider) {

    interface CatchupApi {
        @GET("api/owners")
        fun owners(@Header("X-Secret") secret: String?): Observable<List<Owner>>

        @GET("api/catchups/genres")
        fun genres(): Single<List<String>>

        @GET("api/catchups")
        fun catchups(
            @Query("owner") owners: String,
            @Query("genre") genre: String?,
            @Query("channel") channelName: String?,
            @Query("from") from: Long?,
            @Query("to") to: Long?
        ): Single<List<Program>>
    }

    private fun api(): CatchupApi = Retrofit.Builder()
        .baseUrl(dp.webRequest().baseUrl)
        .addConverterFactory(GsonConverterFactory.create(dp.webRequest().gson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(CatchupApi::class.java)

    /** The content owners the user can reach. */
    fun getAccessibleOwner(): Observable<List<Owner>> = api().owners(dp.account().secret())

    /** The genres that have catch-ups. */
    fun genres(): Single<List<String>> = api().genres()

    /** The catch-ups of [owners] (ids, comma separated), of [genre] and [channelName] when given, aired on [day] when given. */
    fun programs(owners: String, genre: String?, channelName: String?, day: LocalDate?): Single<List<Program>> =
        api().catchups(owners, genre, channelName, day?.toDateTimeAtStartOfDay()?.millis,
            day?.plusDays(1)?.toDateTimeAtStartOfDay()?.millis)
}

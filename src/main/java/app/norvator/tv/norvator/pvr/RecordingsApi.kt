/*
 * Declares the backend's recording and parental-PIN endpoints as Retrofit calls that return RxJava
 * Singles, each sending the session secret in the X-Secret header. NpvrManager and
 * LpvrRecordingsProvider build it through create and map its replies; the request classes go out
 * as JSON bodies.
 */
package app.norvator.tv.norvator.pvr

import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecordingsResponse
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.LpvrRecordingsResponse
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/** The backend's recordings endpoints (network PVR, the box's local PVR, the parental PIN), by session. */
interface RecordingsApi {
    @GET("api/npvr/recordings")
    fun recordings(@Header("X-Secret") secret: String?): Single<RecordingsContainer>

    @GET("api/npvr/programs")
    fun recordedPrograms(@Header("X-Secret") secret: String?): Single<List<Program>>

    /**
     * Record and cancel answer with a RecordingsContainer rather than a bare status, and
     * NpvrManager passes it on after sending the recordings-changed broadcast.
     */
    @POST("api/npvr/record")
    fun record(@Header("X-Secret") secret: String?, @Body body: RecordingRequest): Single<RecordingsContainer>

    @POST("api/npvr/cancel")
    fun cancel(@Header("X-Secret") secret: String?, @Body body: RecordingRequest): Single<RecordingsContainer>

    @POST("api/npvr/series/unschedule")
    fun unscheduleSeries(@Header("X-Secret") secret: String?, @Body body: UnscheduleSeriesRequest): Single<RecordingsContainer>

    @GET("api/lpvr/recordings")
    fun lpvrRecordings(@Header("X-Secret") secret: String?): Single<LpvrRecordingsResponse>

    @GET("api/lpvr/recurring")
    fun lpvrRecurring(@Header("X-Secret") secret: String?): Single<LpvrRecurringRecordingsResponse>

    /**
     * LpvrRecordingsProvider.getStorage turns any failure of this call into a reply with success
     * false and error "timeout", so the failure ends as BoxUnavailableException.
     */
    @GET("api/lpvr/storage")
    fun lpvrStorage(@Header("X-Secret") secret: String?): Single<LpvrStorageResponse>

    @POST("api/parental/pin")
    fun checkPin(@Header("X-Secret") secret: String?, @Body body: PinRequest): Single<JsonObject>

    /**
     * Gson serialises these by field name, so renaming a field changes the JSON the backend
     * receives.
     */
    class RecordingRequest(val stationId: Long, val startTime: Long)
    class UnscheduleSeriesRequest(val id: Int, val deleteRecordings: Boolean)
    class PinRequest(val pin: String)

    /**
     * Each call builds a new Retrofit instance, so a changed base URL takes effect on the next
     * create; relative paths such as api/npvr/recordings resolve against it.
     */
    companion object {
        /** Read with the app's Gson set-up (its programme and LPVR deserializers). */
        @JvmStatic
        fun create(dp: DataProvider): RecordingsApi = Retrofit.Builder()
            .baseUrl(dp.webRequest().baseUrl)
            .addConverterFactory(GsonConverterFactory.create(dp.webRequest().gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(RecordingsApi::class.java)
    }
}

/** The box's recorder space, in seconds. */
class LpvrStorageResponse : LpvrResponse() {
    /**
     * Both default to 0, which is what the substituted timeout reply carries.
     */
    var total: Long = 0
    var used: Long = 0
}

package app.norvator.tv.norvator.pvr

import android.content.Context
import android.widget.Toast
import app.norvator.tv.norvator.ds.base.HostActivity
import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecording
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse
import io.reactivex.Single

/**
 * The recordings of the local PVR of the user's set-top box, which the backend relays (README). A box
 * that can't be reached answers "timeout": the call fails with [BoxUnavailableException] and this provider
 * keeps the box as unavailable until its next reply.
 */
class LpvrRecordingsProvider private constructor(private val dp: DataProvider) {

    class BoxUnavailableException(message: String) : Exception(message)

    private fun api() = RecordingsApi.create(dp)
    private fun secret() = dp.account().secret()
    private var unavailable = false

    /** The box did not answer at the last call. */
    fun isUnavailable(): Boolean = unavailable

    fun getRecordings(): Single<List<LpvrRecording>> = api().lpvrRecordings(secret()).map { checked(it).recordings }

    fun getRecurringRecordings(): Single<List<LpvrRecurringRecording>> =
        api().lpvrRecurring(secret()).map { checked(it).recurringRecordings }

    /** The box's recorder space: total and used seconds. */
    fun getStorage(): Single<LpvrStorageResponse> = api().lpvrStorage(secret())
        .onErrorResumeNext { Single.just(LpvrStorageResponse().apply { success = false; error = "timeout" }) }
        .map { checked(it) }

    private fun <T : LpvrResponse> checked(reply: T): T {
        unavailable = !reply.success
        if (!reply.success) throw BoxUnavailableException(reply.error)
        return reply
    }

    companion object {
        @JvmStatic
        fun create(dp: DataProvider, activity: HostActivity?) = LpvrRecordingsProvider(dp)

        /** Tells the user what the box answered. */
        @JvmStatic
        fun showMessage(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}

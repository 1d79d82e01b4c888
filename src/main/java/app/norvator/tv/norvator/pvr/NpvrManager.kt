package app.norvator.tv.norvator.pvr

import android.app.AlertDialog
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.common.DialogHelper
import app.norvator.tv.norvator.ds.base.HostActivity
import app.norvator.tv.norvator.ds.models.recording.URecordingsContainer
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import nl.streamgroup.skylinkcz.R

/**
 * The user's network recordings (nPVR) at the backend: reads them, records and cancels a programme,
 * unschedules a series; each change is told to the screens by the "recordings changed" broadcast.
 */
class NpvrManager private constructor(private val dp: DataProvider, private val activity: HostActivity?) {

    private fun api() = RecordingsApi.create(dp)
    private fun secret() = dp.account().secret()

    /** The user's recordings and series with the limits (a user with no PVR has none and no space). */
    fun getRecordings(): Single<RecordingsContainer> = api().recordings(secret())

    /** The recorded programmes, as the guide gives them (titles, genres, series). */
    fun getRecordedPrograms(): Single<List<Program>> = api().recordedPrograms(secret())

    fun record(program: Program): Single<RecordingsContainer> =
        api().record(secret(), RecordingsApi.RecordingRequest(program.stationId, program.startTime)).doOnSuccess { changed() }

    fun cancel(program: Program): Single<RecordingsContainer> =
        api().cancel(secret(), RecordingsApi.RecordingRequest(program.stationId, program.startTime)).doOnSuccess { changed() }

    /** 0 not recorded, 1 recorded, 2 its series is recorded, 3 both. */
    fun recordingState(program: Program): Single<Int> =
        getRecordings().map { URecordingsContainer.getRecordedType(program, it, dp) }

    fun unscheduleSeries(seriesId: Int, deleteRecordings: Boolean): Single<RecordingsContainer> =
        api().unscheduleSeries(secret(), RecordingsApi.UnscheduleSeriesRequest(seriesId, deleteRecordings)).doOnSuccess { changed() }

    /** Asks before unscheduling the series (and deleting its recordings); failures show the error dialog. */
    fun showUnscheduleDialog(seriesId: Int, deleteRecordings: Boolean) {
        val activity = activity ?: return
        DialogHelper.showDialog(activity, AlertDialog.Builder(activity)
            .setMessage(if (deleteRecordings) R.string.unschedule_series_delete_question else R.string.unschedule_series_question)
            .setPositiveButton(R.string.unschedule) { _, _ ->
                unscheduleSeries(seriesId, deleteRecordings)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, {
                        DialogHelper.showError(activity, false, R.string.recording_error_reason_unknown,
                            activity.getString(R.string.unknown_error_message), null)
                    })
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create())
    }

    private fun changed() {
        LocalBroadcastManager.getInstance(dp.context).sendBroadcast(Intent(PvrReceiverFilters.RECORDINGS_CHANGED))
    }

    companion object {
        @JvmStatic
        fun create(dp: DataProvider, activity: HostActivity?) = NpvrManager(dp, activity)
    }
}

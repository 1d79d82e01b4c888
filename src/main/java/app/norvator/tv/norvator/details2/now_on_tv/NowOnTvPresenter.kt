/*
 * Looks up the programme airing now on a channel, asks the recording manager for its state and
 * hands a NowOnTvViewModel to the view. The view is hidden when no programme is airing or the
 * lookup fails. The work runs on the io scheduler and delivers on the main thread. The current
 * model is kept so showRecordings can update its recorded state and so its end-of-programme timer
 * can be stopped when it is replaced or detached.
 */
package app.norvator.tv.norvator.details2.now_on_tv

import app.norvator.tv.norvator.ds.models.BrandingSettings
import app.norvator.tv.norvator.ds.models.recording.URecordingsContainer
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.pvr.NpvrManager
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Finds what the channel airs now (from the EPG) and whether it is recorded (nPVR) for the view. */
class NowOnTvPresenter(private val view: NowOnTvContract.NowOnTvContractView, private val dp: DataProvider, onDetach: Maybe<Boolean>) {
    private val disposables = CompositeDisposable()
    private var current: NowOnTvViewModel? = null

    init {
        onDetach.subscribe {
            disposables.clear()
            current?.clear()
        }
    }

    fun bind(channel: Channel, npvrManager: NpvrManager, branding: BrandingSettings) {
        // Dropping the previous lookup keeps a slow answer for an earlier channel from overwriting
        // this one.
        disposables.clear()
        val now = System.currentTimeMillis()
        disposables.add(dp.epg().programs(channel.langStationId, now, now + 1)
            .flatMap { list ->
                val program = list.firstOrNull { it.startTime <= now && now < it.endTime }
                if (program == null) Single.just(emptyList())
                else npvrManager.recordingState(program).onErrorReturnItem(0).map { listOf(NowOnTvViewModel(program, channel, it)) }
            }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ found ->
                current?.clear()
                current = found.firstOrNull()
                current?.let { view.showNowOnTv(it, it.program, channel) } ?: view.hide()
            }, { view.hide() }))
    }

    /** The recordings changed: marks the programme shown as recorded or not. */
    fun showRecordings(container: RecordingsContainer, channel: Channel, npvrManager: NpvrManager) {
        val shown = current?.takeIf { it.channel.langStationId == channel.langStationId } ?: return
        shown.recordedType = URecordingsContainer.getRecordedType(shown.program, container, dp)
    }
}

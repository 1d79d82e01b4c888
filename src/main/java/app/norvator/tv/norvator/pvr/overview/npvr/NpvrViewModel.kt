package app.norvator.tv.norvator.pvr.overview.npvr

import app.norvator.tv.norvator.ds.models.recording.URecording
import app.norvator.tv.norvator.pvr.NpvrManager
import app.norvator.tv.norvator.pvr.PvrVariant
import app.norvator.tv.norvator.pvr.overview.BaseOverviewViewModel
import app.norvator.tv.norvator.pvr.overview.OverviewContract.TabType
import app.norvator.tv.norvator.pvr.overview.RecordingsPresenterImpl
import io.reactivex.Single
import io.reactivex.functions.BiFunction

/**
 * The network recorder's overview: all recordings, the series (when the user records any) and the adult
 * recordings (when there are some, behind the PIN); the space is the user's recording time limit.
 * A user without a recorder (no time at all) gets the empty state.
 */
class NpvrViewModel : BaseOverviewViewModel() {

    override val pvrType = PvrVariant.NPVR.type

    override fun loadOverview(): Single<Overview> {
        val npvr = NpvrManager.create(dp, null)
        return Single.zip(npvr.getRecordings(), npvr.getRecordedPrograms(), BiFunction { container, programs ->
            if (container.durationLimit <= 0 && container.recordings.isEmpty()) return@BiFunction Overview(emptyList(), 0, 0)
            val tabs = mutableListOf(TabType.ALL_RECORDINGS)
            if (container.series.isNotEmpty()) tabs.add(TabType.SERIES)
            if (programs.any { RecordingsPresenterImpl.isAdult(it) }) tabs.add(TabType.ADULTS)
            Overview(tabs, container.durationLimit, URecording.getUsedTimeInSeconds(container.recordings))
        })
    }
}

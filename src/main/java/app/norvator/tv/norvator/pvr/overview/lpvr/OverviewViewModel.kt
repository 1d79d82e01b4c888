package app.norvator.tv.norvator.pvr.overview.lpvr

import app.norvator.tv.norvator.pvr.LpvrRecordingsProvider
import app.norvator.tv.norvator.pvr.PvrVariant
import app.norvator.tv.norvator.pvr.overview.BaseOverviewViewModel
import app.norvator.tv.norvator.pvr.overview.OverviewContract.TabType
import io.reactivex.Single
import io.reactivex.functions.BiFunction

/**
 * The set-top box recorder's overview: all recordings and the recurring recordings (when there are
 * some); the space is the box's disk in recording time. A box that can't be reached: its message.
 */
class OverviewViewModel : BaseOverviewViewModel() {

    override val pvrType = PvrVariant.LPVR.type
    private lateinit var provider: LpvrRecordingsProvider

    fun setProvider(provider: LpvrRecordingsProvider) {
        this.provider = provider
    }

    override fun loadOverview(): Single<Overview> =
        Single.zip(provider.getRecurringRecordings(), provider.getStorage(), BiFunction { recurring, storage ->
            val tabs = mutableListOf(TabType.ALL_RECORDINGS)
            if (recurring.isNotEmpty()) tabs.add(TabType.SERIES)
            Overview(tabs, storage.total, storage.used)
        })
}

/*
 * Builds the channel filter list from the EPG, keeps the chosen filters across saved state, and
 * forwards every choice to the overview presenter, which copies them into each tab's arguments.
 */
package app.norvator.tv.norvator.pvr.overview

import android.os.Bundle
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.tvguide.Filter
import app.norvator.tv.norvator.tvguide.FilterContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The recordings' filter options: the user's channels (id: station, name: title); the chosen ones go to
 * the overview, whose pages then keep only those channels' recordings.
 */
class RecordingsFilterSource(
    private val dp: DataProvider,
    private val presenter: OverviewContract.OverviewPresenter,
    savedInstanceState: Bundle?
) : FilterContract.FilterSource {

    /**
     * Restored from the state saved under FILTERS, so restoreFilters can apply them again after
     * the screen is recreated.
     */
    private var chosen: List<Filter> = savedInstanceState?.getParcelableArrayList<Filter>(FILTERS).orEmpty()

    override fun loadFilters(callback: ResultListener<List<Filter>>) {
        // Each channel becomes a Filter in GROUP with its station id as text, checked when a
        // chosen filter has that id; on an error the callback is never called.
        dp.epg().epg().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ epg ->
                callback.give(epg.channels.map { channel ->
                    Filter(GROUP, channel.langStationId.toString(), channel.title, chosen.any { it.id == channel.langStationId.toString() })
                })
            }, { })
    }

    override fun applyFilters(chosen: List<Filter>) {
        this.chosen = chosen
        presenter.applyFilters(chosen)
    }

    override fun restoreFilters() = presenter.applyFilters(chosen)

    override fun saveState(state: Bundle) = state.putParcelableArrayList(FILTERS, ArrayList(chosen))

    companion object {
        const val GROUP = "channel"
        const val FILTERS = "filters"
    }
}

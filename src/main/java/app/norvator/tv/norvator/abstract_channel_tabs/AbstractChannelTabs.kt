/*
 * Keeps a channel screen's chosen filters and serves them to the filter panel. loadFilters fetches
 * the tab's options on an IO thread and marks each one as selected if a chosen filter has the same
 * group and id. If the fetch fails, it returns only the chosen filters, all selected. The listener
 * gets the choice on apply and on restore, and saveState writes it under FILTERS for the next
 * instance.
 */
package app.norvator.tv.norvator.abstract_channel_tabs

import android.os.Bundle
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.tvguide.Filter
import app.norvator.tv.norvator.tvguide.FilterContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The filters of a channel screen: the options its channel tab offers, the user's choice (kept in the
 * saved state under "filters") and the [listener] that gets each choice.
 */
class AbstractChannelTabs(
    private val dp: DataProvider,
    private val listener: ResultListener<List<Filter>>,
    savedState: Bundle?,
    private val channelTab: ChannelTabs.ChannelTab
) : FilterContract.FilterSource {

    /**
     * This is a copy of the restored list, or empty when there is no saved state or no entry.
     */
    private val chosen = ArrayList<Filter>(savedState?.getParcelableArrayList<Filter>(FILTERS).orEmpty())

    override fun loadFilters(callback: ResultListener<List<Filter>>) {
        channelTab.filters().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ options ->
                options.forEach { option -> option.isSelected = chosen.any { it.group == option.group && it.id == option.id } }
                callback.give(options)
            }, { callback.give(chosen.map { Filter(it.group, it.id, it.name, true) }) })
    }

    override fun applyFilters(chosen: List<Filter>) {
        this.chosen.clear()
        this.chosen.addAll(chosen)
        // The listener gets a copy, so a later clear() of chosen does not empty the list it
        // received.
        listener.give(ArrayList(chosen))
    }

    override fun restoreFilters() = listener.give(ArrayList(chosen))

    override fun saveState(state: Bundle) = state.putParcelableArrayList(FILTERS, chosen)

    companion object {
        const val FILTERS = "filters"
    }
}

/*
 * Keeps the day and the filters of a channel tabs screen and turns the tab's channels into one
 * argument Bundle per page. The tab is asked for with view.createChannelTab at construction, so
 * the view must be able to build it by then. Channel loads run on an IO thread and report on the
 * main thread. Each new load disposes the one before it, so only the latest result reaches the
 * view. The destroy event disposes the load still in flight.
 */
package app.norvator.tv.norvator.abstract_channel_tabs

import android.os.Bundle
import app.norvator.tv.norvator.common.ui.DeviceScreen
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.tvguide.Filter
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A channel tabs screen: the channels of its channel tab (by the chosen filters), a tab each, and the
 * day chosen among the tab's days; the saved state keeps the day.
 */
class ChannelTabsPresenter(
    private val dp: DataProvider,
    private val view: ChannelTabsContract.TabsView,
    savedState: Bundle?,
    extras: Bundle?,
    private val destroyEvent: Maybe<Boolean>,
    private val type: ChannelTabs.TabType
) {
    val channelTab: ChannelTabs.ChannelTab = view.createChannelTab(dp)
    private val dates = channelTab.dates()
    /**
     * The start day is picked in this order: saved state, then launch extras, then the tab's
     * default day at start of day. A value of 0 or a missing key counts as unset. For example,
     * with no saved state and extras holding day X, the start day is X.
     */
    private var date = savedState?.getLong(DATE, 0L)?.takeIf { it > 0 }
        ?: extras?.getLong(DATE, 0L)?.takeIf { it > 0 }
        ?: channelTab.defaultDate().toDateTimeAtStartOfDay().millis
    private var filters: List<Filter> = emptyList()
    private var loading: Disposable? = null

    init {
        destroyEvent.subscribe { loading?.dispose() }
    }

    fun start() {
        // If the start day is not one of the offered days, the first day is selected in the
        // spinner, but date keeps its value until selectDate changes it.
        val selected = dates.indexOfFirst { it.toDateTimeAtStartOfDay().millis == date }.coerceAtLeast(0)
        view.showDates(dates.map { DeviceScreen.getDateNameString(dp.context, it, "EEE d.M.") }, selected)
        updateChannels(filters)
    }

    /** Loads the channels of [filters] (null: of the filters chosen last) and shows a tab each. */
    fun updateChannels(filters: List<Filter>?) {
        // Null keeps the last filters, which is how the favourites broadcast reloads with the same
        // choice.
        if (filters != null) this.filters = filters
        loading?.dispose()
        loading = channelTab.channels(this.filters).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ channels -> view.showChannels(channels.map { pageArguments(it) }) }, { view.showError() })
    }

    fun selectDate(position: Int) {
        // The position indexes the same dates list that start gave to showDates, so the label and
        // the day match.
        val chosen = dates[position].toDateTimeAtStartOfDay().millis
        if (chosen == date) return
        date = chosen
        // Pages get only the new day; the channel and favourite flag in their arguments are not
        // sent again.
        view.updatePages(Bundle().apply { putLong(CURRENT_DATE, date) })
    }

    private fun pageArguments(channel: app.norvator.tv.norvator.model.channel.Channel) = Bundle().apply {
        putSerializable("channel", channel)
        putBoolean("isFav", channel.favourite)
        putLong(CURRENT_DATE, date)
    }

    /**
     * Only the day is saved here; the filters are saved by the filter source.
     */
    fun saveState(outState: Bundle) = outState.putLong(DATE, date)

    companion object {
        const val DATE = "ChannelTabs.date"
        const val CURRENT_DATE = "current_date_filter"
    }
}

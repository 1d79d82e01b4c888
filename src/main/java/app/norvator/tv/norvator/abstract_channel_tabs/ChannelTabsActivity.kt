/*
 * Builds the screen in code: a day spinner above a TabsView, both added to the drawer's content
 * frame. Then the subclass's presenter is set up, followed by a FilterPanel backed by
 * AbstractChannelTabs over the presenter's channel tab. Filter choices go to
 * presenter.updateChannels, and spinner choices go to presenter.selectDate. The presenter answers
 * through showDates, showChannels, updatePages and showError. A local favourites broadcast reloads
 * the channels with the last filters. Order matters in onCreate: initPresenter must call
 * attachPresenter before presenter is first read, or the lateinit read throws.
 */
package app.norvator.tv.norvator.abstract_channel_tabs

import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.common.CallbackReceiver
import app.norvator.tv.norvator.ds.constants.BroadcastActions
import app.norvator.tv.norvator.drawer.BaseDrawerActivity
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.tvguide.Filter
import app.norvator.tv.norvator.tvguide.FilterContract
import app.norvator.tv.norvator.tvguide.FilterPanel
import app.norvator.tv.norvator.tvguide.tabs.TvProgramsTabView
import app.norvator.tv.norvator.tabs.TabsView
import nl.streamgroup.skylinkcz.R

/**
 * A drawer section with a tab per channel (its programmes of the chosen day), a day chooser and the
 * channel filter panel. Subclasses name the section and its channel tab and attach the presenter.
 */
abstract class ChannelTabsActivity : BaseDrawerActivity(), ChannelTabsContract.TabsView {

    private lateinit var presenter: ChannelTabsPresenter
    private lateinit var tabsView: TabsView
    private lateinit var dateChooser: Spinner
    private var filterView: FilterContract.FilterView? = null

    abstract fun pageName(): String

    override fun getPageName(): String = pageName()

    abstract fun initPresenter(bundle: Bundle?)

    abstract fun tabsTitle(): String

    fun attachPresenter(presenter: ChannelTabsPresenter) {
        this.presenter = presenter
    }

    fun tabsPresenter(): ChannelTabsPresenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The String overload sets up the toolbar and contentLayout if they are not there yet, so
        // contentLayout is ready for the addView below.
        setToolbarTitle(tabsTitle())
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        dateChooser = Spinner(this)
        // A fixed id lets the framework save and restore the spinner's selection with the
        // activity.
        dateChooser.id = R.id.dateSpinner
        tabsView = TabsView(this)
        tabsView.showTabs()
        layout.addView(dateChooser)
        layout.addView(tabsView)
        contentLayout.addView(layout)

        initPresenter(savedInstanceState)
        val filters = object : ResultListener<List<Filter>> {
            override fun give(model: List<Filter>) = presenter.updateChannels(model)
        }
        // The filter source uses the presenter's channelTab, so the filter options and the
        // channels come from the same tab. Both receive the saved state, so the restored choice
        // and panel state match.
        filterView = FilterPanel(this, findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
            AbstractChannelTabs(dataProvider(), filters, savedInstanceState, presenter.channelTab), savedInstanceState, contentLayout)
        // Runs after the panel exists. It shows the days and loads the channels with the
        // presenter's current (initially empty) filters.
        presenter.start()
        // Because this uses the local broadcast manager, only broadcasts sent inside this process
        // reach it. It is paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(favouritesChanged, IntentFilter(BroadcastActions.FAVOURITES_CHANGED))
    }

    /** The favourites changed (here or elsewhere): the channels are loaded again. */
    private val favouritesChanged = CallbackReceiver(Runnable { presenter.updateChannels(null) })

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(favouritesChanged)
        super.onDestroy()
    }

    private fun dataProvider(): DataProvider = app.norvator.tv.norvator.ExApplication.getDataProvider()

    override fun showDates(names: List<String>, selected: Int) {
        // Each call replaces the adapter and the listener. When the spinner later reports its
        // current position, selectDate ignores a position whose day is already the presenter's
        // date.
        dateChooser.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, names)
        dateChooser.setSelection(selected)
        dateChooser.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = presenter.selectDate(position)
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun showChannels(tabs: List<Bundle>) {
        // Remembers the selected channel's title so that the same channel stays selected after the
        // rebuild. For example, tabs A, B, C with B selected, then new tabs C, B: B is found at
        // index 1. If the channel is gone or nothing was selected, indexOfFirst gives -1 and
        // coerceAtLeast(0) picks the first tab.
        val selected = tabsView.getData().getOrNull(tabsView.getSelected())?.title
        tabsView.setData(tabs.map { TabsView.TabItem(titleOf(it), TvProgramsTabView::class.java, it) })
        tabsView.showEmpty(tabs.isEmpty())
        tabsView.setSelected(tabs.indexOfFirst { titleOf(it) == selected }.coerceAtLeast(0))
    }

    /**
     * Expects each page bundle to hold a Channel under "channel", as
     * ChannelTabsPresenter.pageArguments writes it.
     */
    private fun titleOf(args: Bundle) = (args.getSerializable("channel") as app.norvator.tv.norvator.model.channel.Channel).title

    override fun updatePages(args: Bundle) {
        // The same day Bundle goes to every tab, by index.
        for (index in tabsView.getData().indices) tabsView.updateTabArguments(args, index)
    }

    override fun showError() {
        // Clears the tabs and shows the empty state before the toast.
        showChannels(emptyList())
        Toast.makeText(this, R.string.channels_load_error, Toast.LENGTH_LONG).show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The presenter saves the day and the filter panel saves its choice, both before super
        // writes the view state.
        presenter.saveState(outState)
        filterView?.saveState(outState)
        super.onSaveInstanceState(outState)
    }
}

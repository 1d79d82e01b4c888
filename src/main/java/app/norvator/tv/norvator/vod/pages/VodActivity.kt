/*
 * Hosts a tabbed video-on-demand screen. onCreate reads the owner type and title from the intent,
 * adds an empty TabsView, then asks OwnersPresenter for owners and turns them into tabs through
 * UViewVod. It also builds a filter panel from the same owner list. Chosen filters live in
 * lastChoosenFilters: they are copied into each tab's arguments when tabs are built, and pushed to
 * every tab when the panel reports a change. An "offerChanged" local broadcast, received while
 * attached, reloads the owners and rebuilds the tabs. Tab state, filters and panel state go into
 * the saved-instance bundle.
 */
package app.norvator.tv.norvator.vod.pages

import android.content.IntentFilter
import android.os.Bundle
import android.view.MotionEvent

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.CallbackReceiver
import app.norvator.tv.norvator.drawer.BaseDrawerActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.models.vod.UViewVod
import app.norvator.tv.norvator.tabs.TabPageStateManager
import app.norvator.tv.norvator.tabs.TabsView
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.model.owner.OwnersType
import app.norvator.tv.norvator.tvguide.Filter
import app.norvator.tv.norvator.tvguide.FilterContract
import app.norvator.tv.norvator.tvguide.FilterPanel
import app.norvator.tv.norvator.vod.OwnersPresenter
import app.norvator.tv.norvator.vod.filters.VodFilterSource

import nl.streamgroup.skylinkcz.R

open class VodActivity : BaseDrawerActivity() {
    enum class TabType {
        SERIES, MOVIES, FEED
    }

    private lateinit var ownersPresenter: OwnersPresenter

    /**
     * Filters last applied. They are refilled from saved state before any tab exists, so the first
     * applyTabs hands them to every tab.
     */
    private var lastChoosenFilters: ArrayList<Filter> = arrayListOf()
    private lateinit var tabsView: TabsView
    /**
     * Stays -1 until the first applyTabs. A filter change before then runs applyFilters' loop zero
     * times and only updates lastChoosenFilters.
     */
    private var numberOfTabs = -1
    private lateinit var ownersType: OwnersType
    private lateinit var title: String
    private val tabViewPageStateManager = TabPageStateManager()
    private var filterView: FilterContract.FilterView? = null

    /**
     * Reloads owners through ownersListener, which rebuilds tabs but never creates a second filter
     * panel.
     */
    private val offerChangedReceiver: CallbackReceiver = CallbackReceiver(
        Runnable {
            ownersPresenter.loadOwners(ownersListener)
        }
    )

    /**
     * Unlike the listener in onCreate, this one only rebuilds tabs and does not call
     * createFilterView.
     */
    private val ownersListener: ResultListener<List<Owner>> = object : ResultListener<List<Owner>> {
        override fun give(data: List<Owner>) {
            UViewVod.addTabsByOwners(ownersPresenter, data,
                this@VodActivity, null, object : ResultListener<List<TabsView.TabItem>> {
                    override fun give(data: List<TabsView.TabItem>) {
                        applyTabs(data)
                    }
                })
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first: setupTabs needs title, and the presenter needs ownersType, both
        // lateinit.
        readIntentExtras(savedInstanceState)
        setupTabs(savedInstanceState)
        ownersPresenter = OwnersPresenter(ExApplication.getDataProvider(), ownersType, stateChanges())
        ownersPresenter.loadOwners(object : ResultListener<List<Owner>> {
            override fun give(data: List<Owner>) {
                UViewVod.addTabsByOwners(ownersPresenter, data, this@VodActivity, null, object : ResultListener<List<TabsView.TabItem>> {
                    override fun give(data: List<TabsView.TabItem>) {
                        applyTabs(data)
                    }
                })
                // Runs only once owners arrive, so filterView stays null until then;
                // onSaveInstanceState guards it with ?.
                createFilterView(data, savedInstanceState)
            }
        })
    }

    private fun createFilterView(owners: List<Owner>, savedInstanceState: Bundle?) {
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)!!
        filterView = FilterPanel(this, coordinatorLayout, createFilterSource(savedInstanceState, owners), savedInstanceState, contentContainer())
    }

    private fun createFilterSource(savedInstanceState: Bundle?, owners: List<Owner>): FilterContract.FilterSource {
        val listener: ResultListener<List<Filter>> = object : ResultListener<List<Filter>> {
            override fun give(data: List<Filter>) {
                applyFilters(ArrayList(data))
            }
        }
        // If the saved bundle holds a "filters" entry, the source is rebuilt from that bundle;
        // otherwise it starts from the owner list.
        return if (savedInstanceState != null && savedInstanceState.containsKey("filters")) {
            VodFilterSource(ExApplication.getDataProvider(), listener, savedInstanceState)
        } else {
            VodFilterSource(ExApplication.getDataProvider(), listener, owners)
        }
    }

    private fun readIntentExtras(savedInstanceState: Bundle?) {
        // The activity must be started with extras; a missing bundle, title or type throws here.
        val extras = intent.extras!!

        if (savedInstanceState != null && savedInstanceState.containsKey(Extra_Filters)) {
            lastChoosenFilters.addAll(savedInstanceState.getParcelableArrayList<Filter>(Extra_Filters)!!)
        }

        ownersType = extras.getSerializable(Extra_Type) as OwnersType
        title = extras.getString(Extra_Title)!!
    }

    private fun setupTabs(savedInstanceState: Bundle?) {
        setToolbarTitle(title)
        tabsView = TabsView(this)
        tabsView.setup()
        contentContainer().addView(tabsView)
        tabViewPageStateManager.restoreState(savedInstanceState, false)
    }

    private fun applyTabs(list: List<TabsView.TabItem>) {
        numberOfTabs = list.size
        // The tab strip is shown only for two or more tabs; with zero or one tab it stays as
        // setup() left it.
        if (numberOfTabs > 1) {
            tabsView.showTabs()
        }
        for (tabItem in list) {
            tabItem.arguments.putParcelableArrayList(Extra_Filters, lastChoosenFilters)
        }
        tabsView.setData(list)
        tabViewPageStateManager.bindTabs(tabsView, list)
    }

    private fun applyFilters(list: ArrayList<Filter>) {
        // ArrayList equality compares elements in order, so a panel reporting the same filters
        // again changes nothing.
        if (lastChoosenFilters != list) {
            val localBundle = Bundle()
            // Clearing and refilling keeps the same list instance that applyTabs put into tab
            // arguments.
            lastChoosenFilters.clear()
            lastChoosenFilters.addAll(list)
            localBundle.putParcelableArrayList(Extra_Filters, list)
            var i = 0
            // For three tabs, updateTabArguments is called for indices 0, 1 and 2 with one shared
            // bundle.
            while (i < numberOfTabs) {
                tabsView.updateTabArguments(localBundle, i)
                i++
            }
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        tabViewPageStateManager.saveState(outState, tabsView)
        // Stored under Extra_Filters, which readIntentExtras reads back on recreation.
        outState.putParcelableArrayList(Extra_Filters, lastChoosenFilters)
        filterView?.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun getPageName(): String? {
        // Owner types without a listed name return null.
        when (ownersType) {
            OwnersType.TVOD -> return "moviego_page"
            OwnersType.SVOD -> return "moviegounl_page"
            OwnersType.ANTENA -> return "antena_page"
            OwnersType.VOYO -> return "voyo_page"
            else -> return null
        }
    }

    override fun onAttachedToWindow() {
        // Paired with the unregister in onDetachedFromWindow, so reloads happen only while the
        // window is attached.
        LocalBroadcastManager.getInstance(this).registerReceiver(offerChangedReceiver,
            IntentFilter("offerChanged")
        )
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(offerChangedReceiver)
        super.onDetachedFromWindow()
    }

    /**
     * Swallows any exception thrown while dispatching a touch event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            // Reports the event as not consumed.
            false
        }
    }

    companion object {
        /**
         * Extra_Filters keys both the saved-instance bundle and each tab's arguments.
         */
        private const val Extra_Filters = "VodActivity.extra_filters"
        private const val Extra_Title = "VodActivity.extra_title"
        private const val Extra_Type = "VodActivity.extra_type"
    }
}

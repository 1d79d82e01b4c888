/*
 * Shows the live TV screen. It builds a LiveTvView in the content area and waits for its presenter
 * to report that tabs are ready before it builds the filter panel. Filter results from
 * AbstractChannelTabs go through ChannelListListener back into the same presenter. A showcase hint
 * is anchored to the panel's apply button and is closed on pause or on the first back press.
 */
package app.norvator.tv.norvator.tv

import android.os.Bundle
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.abstract_channel_tabs.AbstractChannelTabs
import app.norvator.tv.norvator.common.ui.ShowcaseHelper
import app.norvator.tv.norvator.drawer.BaseDrawerActivity
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.tvguide.ChannelTabImpl
import app.norvator.tv.norvator.tvguide.Filter
import app.norvator.tv.norvator.tvguide.FilterContract
import app.norvator.tv.norvator.tvguide.FilterPanel
import nl.streamgroup.skylinkcz.R
import tv.norvator.norvator_components.Showcase

class LiveTvActivity : BaseDrawerActivity() {

    /**
     * Stays null until tabs are ready, so onPause and onBackPressed must cope with no showcase.
     */
    private var showcase: Showcase? = null
    /**
     * Null until setupFilterView runs, so state saved before the tabs are ready holds no filter
     * data.
     */
    private var filterView: FilterContract.FilterView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleRes(R.string.tab_tv_name)
        val liveTvView = LiveTvView(this)
        contentLayout.addView(liveTvView)

        val listener = ChannelListListener(liveTvView)
        // The filter setup is deferred to this callback. The savedInstanceState from onCreate is
        // captured so the panel and tabs can restore from it later, and the setup repeats on each
        // emission.
        liveTvView.presenter.tabsReady().subscribe { setupFilterView(listener, savedInstanceState) }
    }

    private fun setupFilterView(listener: ResultListener<List<Filter>>, savedInstanceState: Bundle?) {
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        val dataProvider = ExApplication.getDataProvider()

        // The listener handed in here is how filter results reach the live TV presenter.
        val abstractChannelTabs =
            AbstractChannelTabs(dataProvider, listener, savedInstanceState, ChannelTabImpl(dataProvider, false, true))

        filterView = FilterPanel(this, coordinatorLayout, abstractChannelTabs, savedInstanceState, contentLayout)

        showcase = Showcase.of(this)

        filterView?.let {
            // Uses the shown key and the panel's apply button as the showcase anchor.
            ShowcaseHelper.show("LIVETV_FILTER", ExApplication.getDataProvider(), it.applyFab, showcase)
        }
    }

    override fun onPause() {
        super.onPause()
        showcase?.dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The panel writes its state before super, so it goes into the same bundle the framework
        // saves.
        filterView?.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    // A touch event that throws is swallowed and reported as not handled.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (exc: Exception) {
            false
        }
    }

    override fun onBackPressed() {
        // A back press that closes the showcase is consumed. If the showcase is null, the
        // comparison is false and normal back handling runs.
        if (showcase?.dismiss() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun getPageName() = "live_page"

    /**
     * Links the filter tabs to the live TV presenter. Each filter list received through give is
     * forwarded unchanged to pushChannels.
     */
    private class ChannelListListener(private val view: LiveTvView) : ResultListener<List<Filter>> {

        override fun give(result: List<Filter>) {
            pushChannels(result)
        }

        fun pushChannels(channels: List<Filter>) {
            view.presenter.pushChannels(channels)
        }
    }
}

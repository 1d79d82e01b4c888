/*
 * Shows the replay channel tabs by configuring the shared channel-tabs activity with the REPLAY
 * tab type and the server's replay period. It keeps a timestamp of the last channel load, saves it
 * in the instance state, and compares it with the current time on each resume. When the calendar
 * day has changed, it reloads channels through the tabs presenter.
 */
package app.norvator.tv.norvator.replay.tabs

import android.os.Bundle
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.abstract_channel_tabs.ChannelTabs
import app.norvator.tv.norvator.abstract_channel_tabs.ChannelTabsActivity
import app.norvator.tv.norvator.abstract_channel_tabs.ChannelTabsPresenter
import app.norvator.tv.norvator.ds.providers.DataProvider
import nl.streamgroup.skylinkcz.R
import org.joda.time.DateTime

class ReplayTabsActivity : ChannelTabsActivity() {

	companion object {}

	override fun pageName(): String = "replay_page"

	private var replayReloadTimestamp: Long = 0L

	override fun onCreate(savedState: Bundle?) {
		// This is restored before super.onCreate, so it is already set when the base class starts
		// creating the activity. With no saved state it falls back to 0, which is never the same
		// day as now.
		this.replayReloadTimestamp = savedState?.getLong("REPLAY_RELOAD_TIMESTAMP_BUNDLE_KEY", 0L) ?: 0L
		super.onCreate(savedState)
	}

	override fun initPresenter(bundle: Bundle?) {
		attachPresenter(ChannelTabsPresenter(ExApplication.getDataProvider(), this, bundle, intent.extras, destroyEvent, ChannelTabs.TabType.REPLAY))
		markReloadTimestamp()
	}

	override fun onResume() {
		super.onResume()
		reloadIfNewDay()
	}

	override fun tabsTitle() = getString(R.string.tab_replay_name)

	override fun createChannelTab(dp: DataProvider) = ReplayTab(dp.serverParams().replayPeriod())

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putLong("REPLAY_RELOAD_TIMESTAMP_BUNDLE_KEY", replayReloadTimestamp)
	}

	/**
	 * For example, a load at 23:50 and a resume at 00:10 fall on different start-of-day instants,
	 * so the channels reload and the timestamp moves to 00:10.
	 */
	private fun reloadIfNewDay() {
		val now = System.currentTimeMillis()

		if (!isSameDay(now, replayReloadTimestamp)) {
			replayReloadTimestamp = now
			tabsPresenter().updateChannels(null)
		}
	}

	private fun markReloadTimestamp() {
		replayReloadTimestamp = System.currentTimeMillis()
	}

	/**
	 * Joda's DateTime(long) uses the default time zone, so the day boundary follows the device's
	 * local midnight.
	 */
	private fun isSameDay(timeA: Long, timeB: Long) =
		DateTime(timeA).withTimeAtStartOfDay().isEqual(DateTime(timeB).withTimeAtStartOfDay())

}

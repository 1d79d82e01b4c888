package app.norvator.tv.norvator.replay.tabs

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.tvguide.ChannelTabImpl
import org.joda.time.LocalDate

/** The replay section's channels: those with replay; the days of the replay period, up to today. */
class ReplayTab(private val replayPeriod: Int) : ChannelTabImpl(ExApplication.getDataProvider(), true, true) {

    override fun dates(): List<LocalDate> = (replayPeriod - 1 downTo 0).map { LocalDate.now().minusDays(it) }
}

package app.norvator.tv.norvator.abstract_channel_tabs

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.tvguide.Filter
import io.reactivex.Single
import org.joda.time.LocalDate

/** The channel screens: what kind of programmes they list and which channels and days they offer. */
interface ChannelTabs {

    enum class TabType { TV, REPLAY }

    /** The channels of a screen (by the chosen filters), the filter options and the days it offers. */
    interface ChannelTab {
        fun filters(): Single<List<Filter>>

        fun channels(filters: List<Filter>): Single<List<Channel>>

        /** The days offered, oldest first. */
        fun dates(): List<LocalDate>

        /** The day shown first. */
        fun defaultDate(): LocalDate = LocalDate.now()
    }
}

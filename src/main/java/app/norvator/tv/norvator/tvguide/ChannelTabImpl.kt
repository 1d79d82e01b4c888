/*
 * Supplies a channel tab with its filter options, its filtered channel lists and its days, all
 * from the channel source of dp. filters() builds the options from the channels themselves.
 * channels() turns the chosen options back into a category list and a favourites flag, matched by
 * the group constants of the companion.
 */
package app.norvator.tv.norvator.tvguide

import app.norvator.tv.norvator.abstract_channel_tabs.ChannelTabs
import app.norvator.tv.norvator.common.CategoryTranslator
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import io.reactivex.Single
import nl.streamgroup.skylinkcz.R
import org.joda.time.LocalDate

/**
 * The channels of the TV screens: all of them ([replayOnly]: only those with replay), filtered by
 * category and, when [withFavourites], by the user's favourites. Today and the next week are offered.
 */
open class ChannelTabImpl(
    protected val dp: DataProvider,
    private val replayOnly: Boolean,
    private val withFavourites: Boolean
) : ChannelTabs.ChannelTab {

    override fun filters(): Single<List<Filter>> =
        dp.channels().channels(emptyList(), false, replayOnly).map { channels ->
            val options = ArrayList<Filter>()
            // The favourites option is offered only to a logged-in user, and it always comes
            // first.
            if (withFavourites && dp.session().isLoggedIn()) {
                options.add(Filter(FAVOURITES, "true", dp.context.getString(R.string.filter_favourites), false))
            }
            // Channels with an empty category add no option, and each category appears once
            // however many channels share it.
            channels.map { it.category }.filter { it.isNotEmpty() }.distinct().forEach {
                options.add(Filter(CATEGORY, it, CategoryTranslator.translate(dp.context, it), false))
            }
            options
        }

    override fun channels(filters: List<Filter>): Single<List<Channel>> = dp.channels().channels(
        filters.filter { it.group == CATEGORY }.map { it.id },
        filters.any { it.group == FAVOURITES },
        replayOnly)

    override fun dates(): List<LocalDate> = (0..6).map { LocalDate.now().plusDays(it) }

    companion object {
        const val FAVOURITES = "favourites"
        const val CATEGORY = "category"
    }
}

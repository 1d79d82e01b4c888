/*
 * Turns a top-level JSON array into an Epg for Gson. Fixed positions in the array hold per-channel
 * bit sets: element 1 holds the playable words, and elements 3 to 6 hold nested lists for offers,
 * community levels, pick-and-mix and mobile data. Channels are parsed, given their flags by list
 * position, then filtered and sorted. DataProvider supplies the icon base URL and the pin setting.
 */
package app.norvator.tv.norvator.ds.providers

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.channel.Epg
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class EpgDeserializer constructor(private val dp: DataProvider) :
    JsonDeserializer<Epg?> {

    private val gson = Gson()

    /**
     * Sorts channels by ascending number; the cast means it only works on Channel elements.
     */
    private class ChannelNumberComparator<T> : java.util.Comparator<T> {

        override fun compare(left: T, right: T): Int {
            return compareValues((left as Channel).number, (right as Channel).number)
        }
    }

    /**
     * These subclasses keep the generic list types visible to Gson despite type erasure.
     */
    private class LongListTypeToken :
        TypeToken<List<Long>>()

    private class NestedLongListTypeToken :
        TypeToken<List<List<Long>>>()

    private fun playableChannelsFlags(array: JsonArray): List<Long> = parseLongList(array, 1)

    private fun offersFlags(array: JsonArray) = parseNestedLongList(array, 3)

    private fun communityFlags(array: JsonArray) = parseNestedLongList(array, 4)

    private fun pickAndMixOfferFlags(array: JsonArray) = parseNestedLongList(array, 5)

    private fun mobileDataOfferFlags(array: JsonArray) = parseNestedLongList(array, 6)

    /**
     * Sublists of element 3 are 0 live, 1 replay, 2 npvr and 3 restart; a missing sublist gives
     * null.
     */
    private fun liveOffers(array: JsonArray) = offersFlags(array).getOrNull(0)

    private fun replayOffers(array: JsonArray) = offersFlags(array).getOrNull(1)

    private fun npvrOffers(array: JsonArray) = offersFlags(array).getOrNull(2)

    private fun restartOffers(array: JsonArray) = offersFlags(array).getOrNull(3)

    /**
     * Only sublists 1 to 3 of element 4 are read here; sublist 0 is not used.
     */
    private fun replayCommunityLevel(array: JsonArray) = communityFlags(array).getOrNull(1)

    private fun npvrCommunityLevel(array: JsonArray) = communityFlags(array).getOrNull(2)

    private fun restartCommunityLevel(array: JsonArray) = communityFlags(array).getOrNull(3)

    private fun pickAndMixOffers(array: JsonArray) = pickAndMixOfferFlags(array).getOrNull(0)

    private fun mobileDataOffers(array: JsonArray) = mobileDataOfferFlags(array).getOrNull(0)

    /**
     * Flags are applied while the list is still in parsed order, because bit positions follow that
     * order; filtering or sorting first would give channels the wrong bits.
     */
    private fun parseChannels(array: JsonArray): List<Channel> {
        val elements = array.channelsElement()
        val channels = gson.fromJson<List<Channel>>(elements, channelsType())

        applyChannelFlags(array, channels)

        return channels
            .filter { isAllowed(it) }
            .sortedWith(ChannelNumberComparator())
    }

    private fun applyChannelFlags(array: JsonArray, channels: List<Channel>) {
        val replayFlags = replayOffers(array)
        val npvrFlags = npvrOffers(array)
        val restartFlags = restartOffers(array)
        val mobileFlags = mobileDataOffers(array)
        val replayCommunityFlags = replayCommunityLevel(array)
        val npvrCommunityFlags = npvrCommunityLevel(array)
        val restartCommunityFlags = restartCommunityLevel(array)
        val pickAndMixFlags = pickAndMixOffers(array)
        val playable = playableChannelsFlags(array)
        val liveFlags = liveOffers(array)

        channels.forEachIndexed { ix, it ->
            // Each flag word covers 32 channels: index picks the word, place the bit in it
            val index = ix shr 5
            val place = ix and 31
            // A channel has a stream when its playable bit is set or isStreamable() says so;
            // playable must hold one word for every 32 parsed channels.
            val hasStream = (1L shl place) and playable[index] > 0 || it.isStreamable()
            val subscribeLiveTv = liveFlags.flagAt(ix, place)
            // Playing needs both a stream and a nonzero live subscription value.
            it.canUserPlayIt = hasStream && subscribeLiveTv != 0L
            it.subscribeLive = subscribeLiveTv
            it.hasStream = hasStream
            it.subscribeReplay = replayFlags.flagAt(ix, place)
            it.npvrOffer = npvrFlags.flagAt(ix, place)
            it.subscribeRestart = restartFlags.flagAt(ix, place)
            it.mobileDataAllowedInOffer = mobileFlags.flagAt(ix, place) > 0
            it.replayOnCommunityLevel = replayCommunityFlags.flagAt(ix, place) > 0
            it.npvrOnCommunityLevel = npvrCommunityFlags.flagAt(ix, place) > 0
            it.restartOnCommunityLevel = restartCommunityFlags.flagAt(ix, place) > 0
            it.availablePickMix = pickAndMixFlags.flagAt(ix, place) > 0
            // The icon URL is built from the request base URL and the channel title.
            it.iconUrl = UChannel.buildChannelIconUrl(dp.webRequest().baseUrl, it.title)
        }
    }

    /**
     * Channels with bit 0x80 or 0x10 set in flags are dropped, and pin-protected ones are kept
     * only when the settings allow them.
     */
    private fun isAllowed(it: Channel) = it.flags.toInt() and 0x80 == 0 && it.flags.toInt() and 0x10 == 0 && (!UChannel.isPinProtected(it.flags) || dp.settings().arePinProtectedChannelsAllowed())

    /**
     * Both parsers read one array element by position and turn a null Gson result into an empty
     * list; the array must reach index 6, the highest one used.
     */
    private fun parseLongList(array: JsonArray, index: Int): List<Long> = gson.fromJson<List<Long>>(array.get(index), LongListTypeToken().type) ?: emptyList()

    private fun parseNestedLongList(array: JsonArray, index: Int): List<List<Long>> = gson.fromJson<List<List<Long>>>(
        array.get(index),
        NestedLongListTypeToken().type
    ) ?: emptyList()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Epg? {
        // Null input gives null, and an element that is not an array makes asJsonArray throw.
        val array = json?.asJsonArray ?: return null

        return Epg(
            array.offerBits(),
            array.flagLists(),
            array.extraFlags(),
            parseChannels(array)
        )
    }
}

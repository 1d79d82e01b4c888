/*
 * Static helpers that read a channel's numeric flag bits, subscription counters and station ids,
 * exposed to Java through @JvmStatic. Station-id decoding feeds the channel filters, and bit 256
 * gates both replay and live snapshot URLs. Several checks read the user, settings, server
 * parameters or web request from a DataProvider, and one reads the current network through
 * NetworkState. No state is kept between calls.
 */
package app.norvator.tv.norvator.ds.models.channel

import android.content.Context
import android.net.Uri

import app.norvator.tv.norvator.ds.utils.DateFormats
import app.norvator.tv.norvator.ds.utils.Filters
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.network.NetworkState
import app.norvator.tv.norvator.ds.models.owner.SpecificOwners
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.SeriesRecording

import java.util.Random

object UChannel {
    /**
     * Lang station ids carry the station id in bits 6 to 21; e.g. 4194624 (bit 22 plus 5 shl 6)
     * gives 65541 after the shift and 5 after the mask, while 1234 comes back unchanged.
     */
    @JvmStatic
    fun stationIdFromLangStationId(lsid: Long): Int =
        if (isLangStation(lsid)) (lsid.toInt() shr 6) and 0xFFFF else lsid.toInt()

    /**
     * True when any bit from 22 up is set; a negative id such as -1 shifts to a negative value and
     * so counts as plain.
     */
    @JvmStatic
    fun isLangStation(lsid: Long): Boolean = lsid shr 22 > 0

    /**
     * Filter matching channels whose station id equals the given one
     */
    @JvmStatic
    fun getChannelFilter(stationId: Long): Filters.Filter<Channel> = object : Filters.Filter<Channel> {
        // Both sides are compared as Int, so a Long station id outside Int range is truncated
        // before matching.
        override fun match(obj: Channel): Boolean =
            stationIdFromLangStationId(obj.langStationId) == stationId.toInt()
    }

    @JvmStatic
    fun getChannelFilter(program: Program): Filters.Filter<Channel> =
        getChannelFilter(program.stationId.toLong())

    @JvmStatic
    fun getChannelFilter(seriesRecording: SeriesRecording): Filters.Filter<Channel> =
        getChannelFilter(seriesRecording.stationId.toLong())

    /**
     * Recordings hold a lang station id, so it is decoded first to match the plain station ids
     * used by the other overloads.
     */
    @JvmStatic
    fun getChannelFilter(recording: Recording): Filters.Filter<Channel> =
        getChannelFilter(stationIdFromLangStationId(recording.langStationId).toLong())

    @JvmStatic
    fun isRecordable(channel: Channel): Boolean =
        channel.isNpvrOnCommunityLevel && channel.flags and 2L != 0L

    /**
     * Replay needs the community-level flag and bit 2048, and is refused when bit 256 is set while
     * the PIN setting is on.
     */
    @JvmStatic
    fun isReplayable(channel: Channel, dataProvider: DataProvider): Boolean =
        channel.isReplayOnCommunityLevel && channel.flags and 2048L != 0L
                && !(isPinProtected(channel.flags) && dataProvider.settings().isPinEnabled())

    /**
     * Needs a positive restart subscription, the community-level flag and bit 512 all at once.
     */
    @JvmStatic
    fun isRestartable(channel: Channel): Boolean =
        isRestartAllowed(channel) && channel.isRestartOnCommunityLevel && channel.flags and 512L != 0L

    @JvmStatic
    fun canUserPlayIt(ch: Channel?): Boolean = ch?.canUserPlayIt ?: false

    @JvmStatic
    fun doesHaveStream(ch: Channel?): Boolean = ch?.hasStream ?: false

    @JvmStatic
    fun isRecordingAllowed(channel: Channel): Boolean = channel.npvrOffer > 0

    @JvmStatic
    fun isReplayAllowed(channel: Channel): Boolean = channel.subscribeReplay > 0

    @JvmStatic
    fun isRestartAllowed(channel: Channel): Boolean = channel.subscribeRestart > 0

    @JvmStatic
    fun isInUserOffer(ch: Channel): Boolean = ch.subscribeLive > 0

    /**
     * Joins lang station ids with '!' separators, skipping -1; e.g. ids 10, -1, 20 give "10!20",
     * and an empty list gives an empty string.
     */
    @JvmStatic
    fun getStationIds(channels: List<Channel>): String {
        val stringBuilder = StringBuilder()
        for (channel in channels) {
            val currentLangStationId = channel.langStationId.toString() + ""
            val invalidId = currentLangStationId.isEmpty() || currentLangStationId == "-1"
            if (!invalidId) {
                stringBuilder.append(currentLangStationId)
                stringBuilder.append('!')
            }
        }

        // Drops the separator appended after the last kept id.
        return if (stringBuilder.isEmpty()) "" else stringBuilder.deleteCharAt(
            stringBuilder.length - 1
        ).toString()
    }

    /**
     * get comparator to compare channels
     *
     * @return comparator comparing channels by its number
     */
    @JvmStatic
    fun getNumberComparator(): Comparator<in Channel> = Comparator<Channel> { chA, chB ->
        chA.number.compareTo(chB.number)
    }

    /**
     * A null channel yields an empty string, while a channel with bit 256 set yields null, so
     * callers can see two different empty results.
     */
    @JvmStatic
    fun getLiveSnapUrl(channel: Channel?, isHighQuality: Boolean, dataProvider: DataProvider): String? =
        if (channel == null) "" else urlIsAdult(
            isPinProtected(channel.flags.toInt().toLong()), if (isHighQuality)
                getLiveImageUrlHighQuality(channel.langStationId, dataProvider)
            else
                getLiveImageUrl(channel.langStationId, dataProvider)
        )

    @JvmStatic
    fun urlIsAdult(isAdult: Boolean, url: String?): String? = if (isAdult) null else url

    @JvmStatic
    fun getLiveImageUrl(l: Long, dataProvider: DataProvider): String =
        String.format(
            "%1\$scapi.aspx?z=dynurl&sid=%2\$s&u=%3\$s&a=%4\$s&cw=267",
            dataProvider.webRequest().getBaseUrl(),
            l,
            dataProvider.requestsHelper().getUserParam(),
            dataProvider.settings().getAuthParam()
        )

    /**
     * Unlike the plain variant, this URL carries no user or auth parameters and adds s=l.
     */
    @JvmStatic
    fun getLiveImageUrlHighQuality(l: Long, dataProvider: DataProvider): String =
        String.format(
            "%1\$scapi.aspx?z=dynurl&sid=%2\$s&s=l&cw=267",
            dataProvider.webRequest().getBaseUrl(),
            l
        )

    /**
     * True when the URL starts with the owner name of either the ANTENA or the VOYO entry.
     */
    @JvmStatic
    fun needsExternalApp(channel: Channel): Boolean =
        !channel.url.isBlank() && (channel.url.startsWith(SpecificOwners.ANTENA.ownerName) || channel.url.startsWith(
            SpecificOwners.VOYO.ownerName
        ))

    @JvmStatic
    fun isPinProtected(flags: Long): Boolean = flags and 256L != 0L

    /**
     * detect whether this channel can be watched according to its flags and networks
     *
     * @param flags        flag property of this channel
     * @param is3gOn       true if actual connection is on network, different from wifi
     * @param wifiOn       true if actual connection is on Wifi
     * @param isOnEthernet true if actual connection is on ethernet
     * @return true if this channel can be played via data connection
     */
    private fun shouldEnableChannel(flags: Long, is3gOn: Boolean, wifiOn: Boolean, isOnEthernet: Boolean): Boolean =
        (wifiOn && (32L and flags) == 0L) || (is3gOn && ((flags and 64L) == 0L)) || isOnEthernet

    /**
     * Ethernet always enables the channel, Wi-Fi needs bit 32 clear and mobile needs bit 64 clear;
     * flags 32 give false on Wi-Fi but true on ethernet.
     */
    @JvmStatic
    fun shouldEnableChannelOnDataConnection(ctx: Context, flags: Long, mirror: Boolean): Boolean =
        if (mirror)
            /**
             * In mirror mode the real network is ignored and the check runs as if on Wi-Fi only.
             */
            shouldEnableChannel(flags, is3gOn = false, wifiOn = true, isOnEthernet = false)
        else
            shouldEnableChannel(
                flags,
                NetworkState.isOnMobileNetwork(ctx),
                NetworkState.isOnWifi(ctx),
                NetworkState.isOnEthernet(ctx)
            )

    @JvmStatic
    fun hasBlacklist(flags: Long): Boolean = flags and 8192L != 0L

    /**
     * -1 is excluded because it has every bit set, including bit 8.
     */
    @JvmStatic
    fun isExternal(flags: Long): Boolean =
        flags != -1L && flags and 8L != 0L

    @JvmStatic
    fun canPlayOnUntrustedDevices(flags: Long): Boolean = flags and 131072L != 0L

    @JvmStatic
    fun canNotBeCasted(flags: Long): Boolean = flags and 16384L != 0L

    /**
     * These three checks are inverted: each returns true while its bit is clear.
     */
    @JvmStatic
    fun canRecordFF(flags: Long): Boolean = flags and 524288L == 0L

    @JvmStatic
    fun canRestartFF(flags: Long): Boolean = flags and 2097152L == 0L

    @JvmStatic
    fun canReplayFF(flags: Long): Boolean = flags and 1048576L == 0L

    /**
     * A mask of 0 lets every user qualify; otherwise one shared bit suffices, e.g. offers 0b0101
     * with mask 0b0010 give false.
     */
    @JvmStatic
    fun hasTvEverywhereOffer(dP: DataProvider): Boolean {
        val offers = dP.user().getOfferMask()
        val tvEverywhereMask = dP.serverParams().getTvEverywhereOfferMask()
        return tvEverywhereMask == 0L || (offers and tvEverywhereMask) != 0L
    }

    /**
     * True when no offer bit lies outside the free mask; e.g. free 0b0110 with offers 0b0100 gives
     * true, offers 0b1000 gives false, and offers 0 always gives true.
     */
    @JvmStatic
    fun userHasOnlyFreeOffers(dP: DataProvider): Boolean {
        val offers = dP.user().getOfferMask()
        val freeMask = dP.serverParams().getFreeOfferMask()
        return (offers or freeMask) == freeMask
    }

    @JvmStatic
    @Suppress("unused")
    fun getRandomChannelName(channels: List<Channel>?): String =
        if (channels.isNullOrEmpty()) "" else channels[Random().nextInt(channels.size)].title

    @JvmStatic
    fun buildChannelIconUrl(baseUrl: String, channelTitle: String): String {
        val titleArtUrlToken = Uri.encode(DateFormats.toUrlToken(channelTitle))

        return (baseUrl + (if (!baseUrl.endsWith("/")) "/" else "") + "mmchan/channelicons/" + titleArtUrlToken)
    }
}

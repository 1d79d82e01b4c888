/*
 * Converts a TV API asset list response into typed ShortAsset models for the app. map walks the
 * response's assets in order, hands each one to mapShortAsset, stamps the list-level progress and
 * next-broadcast flags on the result, and drops any entry that failed to map or had an unsupported
 * type. mapShortAsset picks one concrete model per AssetType, fills absent numbers, flags and
 * titles with defaults, and passes images, overlays, deals and tracks to their own mappers.
 * Channel entries call mapShortAsset again for their now and next programmes.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.AssetLanguage
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.EpisodeTimes
import app.norvator.tv.norvator.model.tvapi.InvalidAsset
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortCatchup
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse

import java.util.Locale

/**
 * Holds no state of its own, so both functions depend only on their arguments and the helper
 * mappers they call.
 */
object AssetsMapper {

    /**
     * Returns the mappable assets in the same order as the response. A single bad entry is skipped
     * rather than failing the whole list.
     */
    fun map(source: AssetListResponse): List<ShortAsset> {
        // An empty asset list goes through the loop zero times and yields an empty result.
        val assets = source.assets
        // Collects every entry, including InvalidAsset placeholders. The filter at the end removes
        // the placeholders, so the loop needs no branching.
        val result = mutableListOf<ShortAsset>()
        for (shortAsset in assets) {
            // The try covers mapShortAsset and the nested image, overlay, deal and track mappers.
            // An exception thrown anywhere inside them lands in the catch below for this entry
            // only.
            val item = try {
                // mapShortAsset never sets the two display flags, so they are applied here. Only
                // top-level items built by map get them; channel now/next items built inside
                // mapShortAsset do not.
                with(mapShortAsset(shortAsset)) {
                    // Copies the response-wide flag onto every item, so all items in one list
                    // share the same value.
                    showProgressLive = source.showProgressLive
                    showNextBroadcast = source.showNextBroadcast
                    // Returns the same mapped object from the with block, now carrying both flags,
                    // as the value of item.
                    this
                }
            } catch (e: Throwable) {
                // Only NullPointerException and JsonParsingException mark an entry as invalid. Any
                // other Throwable, including Errors, is rethrown and aborts the whole list. Add a
                // type here to tolerate it per entry.
                when (e) {
                    is NullPointerException, is JsonParsingException -> InvalidAsset()
                    else -> throw e
                }
            }
            // Adds the placeholder as well. Its position does not matter because it is removed
            // before returning.
            result.add(item)
        }
        // Removes both kinds of InvalidAsset: those from caught exceptions and those produced by
        // the else branch for unknown types. Example: five entries, one with an unlisted type and
        // one throwing a NullPointerException, give a list of three.
        return result.filterNot { it is InvalidAsset }
    }

    /**
     * Builds the model chosen by type. Absent nullable booleans become false, absent counts and
     * years become 0, and an absent title becomes an empty title. isFullAsset is forwarded
     * unchanged to every branch except NAV and else; the recursive calls for channel now/next use
     * its default of false.
     */
    fun mapShortAsset(shortAssetResponse: ShortAssetResponse, isFullAsset: Boolean = false): ShortAsset = when (shortAssetResponse.type) {
        // VOD items carry series and episode numbers plus catalogue data. Countries become Locale
        // objects with no language and the given country code, and languages are rebuilt with
        // AssetLanguage.parse on the type and AssetTrackMapper on the tracks.
        AssetType.VOD -> ShortVod(
            id = shortAssetResponse.id,
            title = shortAssetResponse.title ?: "",
            label = shortAssetResponse.label,
            description = shortAssetResponse.desc,
            images = AssetImageMapper.map(shortAssetResponse.images),
            overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
            deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
            ratingCategories = shortAssetResponse.params.ratingCategories,
            credits = shortAssetResponse.params.credits,
            qualities = shortAssetResponse.params.qualities,
            downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
            statsAssetTitle = shortAssetResponse.statsAssetTitle,
            isFullAsset = isFullAsset,
            seriesId = shortAssetResponse.params.seriesId,
            seriesTitle = null,
            seriesSeason = shortAssetResponse.params.seriesSeason,
            seriesEpisode = shortAssetResponse.params.seriesEpisode,
            isPromo = shortAssetResponse.params.isPromo ?: false,
            isNewlyAdded = shortAssetResponse.params.isNewlyAdded ?: false,
            isNewEpisodes = shortAssetResponse.params.isNewEpisodes ?: false,
            isLastChance = shortAssetResponse.params.isLastChance ?: false,
            isAvailableSoon = shortAssetResponse.params.isAvailableSoon ?: false,
            languages = shortAssetResponse.params.languages?.map { AssetLanguage(it.code, AssetLanguage.parse(it.type), it.dubbed, AssetTrackMapper.map(it.tracks)) },
            duration = shortAssetResponse.params.duration ?: 0,
            age = shortAssetResponse.params.age ?: 0,
            year = shortAssetResponse.params.year ?: 0,
            owner = shortAssetResponse.params.owner,
            trailer = shortAssetResponse.params.trailer,
            rentalPeriod = shortAssetResponse.params.rentalPeriod ?: 0,
            activationPeriod = shortAssetResponse.params.activationPeriod ?: 0,
            genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, label = it.label) },
            sportEvent = shortAssetResponse.params.sportEvent ?: false,
            countries = shortAssetResponse.params.countries?.map { Locale("", it) }
        )
        // EPG start and end go through timeInMillis when present and fall back to 0 when absent. A
        // caller that sees 0 therefore cannot tell a missing time from the epoch. channelId
        // defaults to an empty id here, unlike the PVR branches.
        AssetType.EPG -> ShortEpg(
            id = shortAssetResponse.id,
            title = shortAssetResponse.title ?: "",
            label = shortAssetResponse.label,
            description = shortAssetResponse.desc,
            images = AssetImageMapper.map(shortAssetResponse.images),
            overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
            deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
            seriesSeason = shortAssetResponse.params.seriesSeason,
            seriesEpisode = shortAssetResponse.params.seriesEpisode,
            startTime = shortAssetResponse.params.start?.let { timeInMillis(it) } ?: 0,
            endTime = shortAssetResponse.params.end?.let { timeInMillis(it) } ?: 0,
            genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, label = it.label) },
            formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, label = it.label) },
            ratingCategories = shortAssetResponse.params.ratingCategories,
            credits = shortAssetResponse.params.credits,
            qualities = shortAssetResponse.params.qualities,
            channelId = shortAssetResponse.params.channelId ?: "",
            age = shortAssetResponse.params.age ?: 0,
            isRestartAvailable = shortAssetResponse.params.restart ?: false,
            isReplayAvailable = shortAssetResponse.params.replay ?: false,
            isNpvrAvailable = shortAssetResponse.params.npvr ?: false,
            statsAssetTitle = shortAssetResponse.statsAssetTitle,
            downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
            isFullAsset = isFullAsset,
            seriesId = shortAssetResponse.params.seriesId,
            seriesTitle = null,
            isHighlighted = shortAssetResponse.params.isHighlighted ?: false,
            isLive = shortAssetResponse.params.isLive ?: false
        )
        // Unlike the other branches, replayDelay and replayExpiry fall back to -1, not 0, so a
        // missing value stays distinct from a real zero. now and next are mapped recursively, and
        // an exception there propagates up and discards the whole channel in map.
        AssetType.CHANNEL -> ShortChannel(
            id = shortAssetResponse.id,
            title = shortAssetResponse.title ?: "",
            label = shortAssetResponse.label,
            images = AssetImageMapper.map(shortAssetResponse.images),
            deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
            logicalChannelNumber = shortAssetResponse.params.lcn ?: 0,
            replayDelay = shortAssetResponse.params.replayDelay ?: -1,
            replayExpiry = shortAssetResponse.params.replayExpiry ?: -1,
            pinProtected = shortAssetResponse.params.pinProtected,
            now = shortAssetResponse.params.now?.let { mapShortAsset(it) },
            next = shortAssetResponse.params.next?.let { mapShortAsset(it) },
            isNpvrAvailable = shortAssetResponse.params.npvr ?: false,
            isRestartAvailable = shortAssetResponse.params.restart ?: false,
            statsAssetTitle = shortAssetResponse.statsAssetTitle,
            isFullAsset = isFullAsset
        )
        // PVR passes channelId through unchanged, so it may stay null, whereas EPG and EPG_SERIES
        // substitute an empty id. recordedId defaults to an empty id.
        AssetType.PVR -> ShortPvr(
            id = shortAssetResponse.id,
            title = shortAssetResponse.title ?: "",
            label = shortAssetResponse.label,
            description = shortAssetResponse.desc,
            images = AssetImageMapper.map(shortAssetResponse.images),
            overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
            seriesSeason = shortAssetResponse.params.seriesSeason,
            seriesEpisode = shortAssetResponse.params.seriesEpisode,
            formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, label = it.label) },
            startTime = shortAssetResponse.params.start?.let { timeInMillis(it) } ?: 0,
            endTime = shortAssetResponse.params.end?.let { timeInMillis(it) } ?: 0,
            genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, label = it.label) },
            ratingCategories = shortAssetResponse.params.ratingCategories,
            credits = shortAssetResponse.params.credits,
            qualities = shortAssetResponse.params.qualities,
            channelId = shortAssetResponse.params.channelId,
            seriesId = shortAssetResponse.params.seriesId,
            seriesTitle = null,
            age = shortAssetResponse.params.age ?: 0,
            recordedId = shortAssetResponse.params.recordedId ?: "",
            deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
            downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
            statsAssetTitle = shortAssetResponse.statsAssetTitle,
            isFullAsset = isFullAsset
        )
        // CATCHUP combines the EPG time fields (start/end through timeInMillis, 0 if absent) with
        // the VOD promotional flags, trailer and duration.
        AssetType.CATCHUP -> ShortCatchup(
            id = shortAssetResponse.id,
            title = shortAssetResponse.title ?: "",
            label = shortAssetResponse.label,
            description = shortAssetResponse.desc,
            images = AssetImageMapper.map(shortAssetResponse.images),
            overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
            deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
            startTime = shortAssetResponse.params.start?.let { timeInMillis(it) } ?: 0,
            endTime = shortAssetResponse.params.end?.let { timeInMillis(it) } ?: 0,
            genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, label = it.label) },
            ratingCategories = shortAssetResponse.params.ratingCategories,
            credits = shortAssetResponse.params.credits,
            qualities = shortAssetResponse.params.qualities,
            seriesId = shortAssetResponse.params.seriesId,
            seriesTitle = null,
            seriesSeason = shortAssetResponse.params.seriesSeason,
            seriesEpisode = shortAssetResponse.params.seriesEpisode,
            downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
            isPromo = shortAssetResponse.params.isPromo ?: false,
            trailer = shortAssetResponse.params.trailer,
            isNewlyAdded = shortAssetResponse.params.isNewlyAdded ?: false,
            isNewEpisodes = shortAssetResponse.params.isNewEpisodes ?: false,
            isLastChance = shortAssetResponse.params.isLastChance ?: false,
            isAvailableSoon = shortAssetResponse.params.isAvailableSoon ?: false,
            duration = shortAssetResponse.params.duration ?: 0,
            age = shortAssetResponse.params.age ?: 0,
            statsAssetTitle = shortAssetResponse.statsAssetTitle,
            isFullAsset = isFullAsset
        )
        // Series EPG entries have no single start or end. They keep a list of per-episode times
        // instead, and that list is null when the response has none.
        AssetType.EPG_SERIES -> ShortSeriesEpg(
            id = shortAssetResponse.id,
            title = shortAssetResponse.title ?: "",
            label = shortAssetResponse.label,
            description = shortAssetResponse.desc,
            images = AssetImageMapper.map(shortAssetResponse.images),
            overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
            deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
            genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, label = it.label) },
            formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, label = it.label) },
            ratingCategories = shortAssetResponse.params.ratingCategories,
            credits = shortAssetResponse.params.credits,
            qualities = shortAssetResponse.params.qualities,
            channelId = shortAssetResponse.params.channelId ?: "",
            age = shortAssetResponse.params.age ?: 0,
            downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
            statsAssetTitle = shortAssetResponse.statsAssetTitle,
            isFullAsset = isFullAsset,
            isHighlighted = shortAssetResponse.params.isHighlighted ?: false,
            isLive = shortAssetResponse.params.isLive ?: false,
            episodeTimes = shortAssetResponse.params.episodeTimes?.map {
                // Unlike startTime and endTime in the EPG branches, these values are passed
                // through as received and not converted with timeInMillis.
                EpisodeTimes(it.start, it.end)
            }
        )
        // Mirrors the VOD branch minus episode-level fields such as duration, trailer, languages,
        // rental and activation periods, and series season/episode numbers.
        AssetType.VOD_SERIES -> ShortSeriesVod(
            id = shortAssetResponse.id,
            title = shortAssetResponse.title ?: "",
            label = shortAssetResponse.label,
            description = shortAssetResponse.desc,
            images = AssetImageMapper.map(shortAssetResponse.images),
            overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
            deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
            ratingCategories = shortAssetResponse.params.ratingCategories,
            credits = shortAssetResponse.params.credits,
            qualities = shortAssetResponse.params.qualities,
            downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
            statsAssetTitle = shortAssetResponse.statsAssetTitle,
            isFullAsset = isFullAsset,
            isPromo = shortAssetResponse.params.isPromo ?: false,
            isNewlyAdded = shortAssetResponse.params.isNewlyAdded ?: false,
            isNewEpisodes = shortAssetResponse.params.isNewEpisodes ?: false,
            isLastChance = shortAssetResponse.params.isLastChance ?: false,
            isAvailableSoon = shortAssetResponse.params.isAvailableSoon ?: false,
            age = shortAssetResponse.params.age ?: 0,
            year = shortAssetResponse.params.year ?: 0,
            owner = shortAssetResponse.params.owner,
            genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, label = it.label) },
            sportEvent = shortAssetResponse.params.sportEvent ?: false,
            countries = shortAssetResponse.params.countries?.map { Locale("", it) }
        )
        // Like PVR, channelId may remain null while recordedId defaults to an empty id.
        AssetType.PVR_SERIES -> ShortSeriesPvr(
            id = shortAssetResponse.id,
            title = shortAssetResponse.title ?: "",
            label = shortAssetResponse.label,
            description = shortAssetResponse.desc,
            images = AssetImageMapper.map(shortAssetResponse.images),
            overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
            deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
            ratingCategories = shortAssetResponse.params.ratingCategories,
            credits = shortAssetResponse.params.credits,
            qualities = shortAssetResponse.params.qualities,
            downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
            statsAssetTitle = shortAssetResponse.statsAssetTitle,
            isFullAsset = isFullAsset,
            genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, label = it.label) },
            formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, label = it.label) },
            age = shortAssetResponse.params.age ?: 0,
            channelId = shortAssetResponse.params.channelId,
            recordedId = shortAssetResponse.params.recordedId ?: ""
        )
        // ShortNav is built with positional arguments, so their order must match its constructor.
        // Swapping two arguments of the same type, such as the label and the params title, would
        // still compile but assign the wrong values. isFullAsset is not passed here.
        AssetType.NAV -> ShortNav(
                shortAssetResponse.id,
                shortAssetResponse.title ?: "",
                AssetImageMapper.map(shortAssetResponse.images),
                AssetOverlayMapper.map(shortAssetResponse.overlays),
                shortAssetResponse.params.component,
                shortAssetResponse.params.source,
                shortAssetResponse.label,
                shortAssetResponse.params.title,
                shortAssetResponse.params.assetsParams,
                shortAssetResponse.params.internalTitle,
                shortAssetResponse.params.pinProtected
        )
        else -> InvalidAsset()
    }
}

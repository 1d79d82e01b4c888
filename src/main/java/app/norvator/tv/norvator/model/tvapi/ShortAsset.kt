/*
 * Defines the asset kinds and the base classes and capability interfaces of the flattened TV API
 * assets. ShortAsset holds what every asset has. PastAsset adds broadcast times and series data,
 * forwards the shared fields to ShortAsset and implements EpisodeAsset through constructor
 * overrides. PastAsset passes no sportEvent, so it is false unless a subclass overrides it. The
 * interfaces let callers ask for labels, channel, VOD flags, owner or series data without knowing
 * the concrete class.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel
import java.io.Serializable

/** Types of the TV API assets (the `type` field of an asset). */
enum class AssetType {
    VOD, EPG, CHANNEL, PVR, CATCHUP, EPG_SERIES, VOD_SERIES, PVR_SERIES, NAV;

    /**
     * True for exactly the three series kinds; every other type is a single asset.
     */
    fun isSeries(): Boolean = this == EPG_SERIES || this == VOD_SERIES || this == PVR_SERIES
}

/** Shortened, flattened TV API asset: base of all the ShortX assets. */
abstract class ShortAsset(
    open val id: String,
    val type: AssetType,
    open val title: String,
    open val label: String?,
    open val description: String? = null,
    open val images: ArrayList<AssetImage> = arrayListOf(),
    open val overlays: List<AssetOverlay> = emptyList(),
    open val deals: List<AssetDeal>? = null,
    open val ratingCategories: List<String>? = null,
    open val credits: List<AssetCredit>? = null,
    open val qualities: List<String>? = null,
    open val downloadAvailable: Boolean = false,
    open val statsAssetTitle: String? = null,
    open val isFullAsset: Boolean = false,
    open val sportEvent: Boolean = false
) : Serializable {
    /** Row flags of the asset list the asset came in. */
    var showProgressLive: Boolean = false
    /**
     * Neither row flag is a constructor parameter, so each new asset starts with both false and
     * they must be set after it is built.
     */
    var showNextBroadcast: Boolean = false
}

/** Asset with a broadcast time (EPG programme, recording, catch-up). */
abstract class PastAsset(
    id: String,
    type: AssetType,
    title: String,
    label: String?,
    description: String?,
    images: ArrayList<AssetImage>,
    overlays: List<AssetOverlay>,
    deals: List<AssetDeal>?,
    ratingCategories: List<String>?,
    credits: List<AssetCredit>?,
    qualities: List<String>?,
    downloadAvailable: Boolean,
    statsAssetTitle: String?,
    isFullAsset: Boolean,
    open val age: Int,
    open val startTime: Long,
    open val endTime: Long,
    open val genres: List<AssetInfo>?,
    open val formats: List<AssetInfo>?,
    override val seriesId: String?,
    override var seriesTitle: String?,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,
    open val channelTitle: String? = null
) : ShortAsset(id, type, title, label, description, images, overlays, deals, ratingCategories, credits, qualities,
    downloadAvailable, statsAssetTitle, isFullAsset), EpisodeAsset

/** Placeholder for an asset that could not be read; filtered out of lists. */
class InvalidAsset : ShortAsset("", AssetType.NAV, "", null)

/**
 * Labels the asset carries ready to show; each of the three may be null.
 */
interface LabeledAsset {
    val assetLabel: AssetLabel?
    val timeLabel: TimeLabel?
    val tvGuideAssetLabel: AssetLabel?
}

/**
 * Flags for labels that do not depend on the current time.
 */
interface StaticLabelAsset {
    val isHighlighted: Boolean
    val isLive: Boolean
}

/**
 * For assets shown with their channel; both values may be null.
 */
interface ShortAssetWithChannel {
    val channelId: String?
    val channelTitle: String?
}

/**
 * Flags the VOD labels are chosen from.
 */
interface VODLabelAsset {
    val isPromo: Boolean
    val isNewlyAdded: Boolean
    val isNewEpisodes: Boolean
    val isLastChance: Boolean
    val isAvailableSoon: Boolean
}

/**
 * assetOwner is a var, unlike owner, so it can be filled in after the asset is built. sportEvent
 * matches ShortAsset's open property, so one override serves both.
 */
interface VodAsset {
    val owner: String?
    var assetOwner: AssetOwner?
    val sportEvent: Boolean
}

/**
 * seriesTitle is a var so it can be set after construction; the season is text while the episode
 * is a number.
 */
interface EpisodeAsset {
    val seriesId: String?
    var seriesTitle: String?
    val seriesSeason: String?
    val seriesEpisode: Int?
}

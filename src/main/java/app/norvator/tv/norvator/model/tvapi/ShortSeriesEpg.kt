/*
 * Represents an asset whose type is fixed to AssetType.EPG_SERIES: fourteen constructor values,
 * that type included, go up to ShortAsset, and the class also implements ShortAssetWithChannel,
 * StaticLabelAsset and LabeledAsset.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

/**
 * Genres, formats, age and episodeTimes are kept only here, not as overrides; channelTitle and the
 * three label fields default to null, so Kotlin callers may leave them out, while nullable lists
 * such as deals or credits must still be passed, even as null.
 */
data class ShortSeriesEpg(
        override val id: String,
        override val title: String,
        override val label: String?,
        override val description: String?,
        override val images: ArrayList<AssetImage>,
        override val overlays: List<AssetOverlay>,
        override val deals: List<AssetDeal>?,
        val genres: List<AssetInfo>?,
        val formats: List<AssetInfo>?,
        override val ratingCategories: List<String>?,
        override val credits: List<AssetCredit>?,
        override val qualities: List<String>?,
        override val downloadAvailable: Boolean,
        override val statsAssetTitle: String?,
        override val isFullAsset: Boolean,
        override val channelId: String?,
        val age: Int,
        override val channelTitle: String? = null,
        override val isHighlighted: Boolean,
        override val isLive: Boolean,
        override val assetLabel: AssetLabel? = null,
        override val timeLabel: TimeLabel? = null,
        override val tvGuideAssetLabel: AssetLabel? = null,
        val episodeTimes: List<EpisodeTimes>?
) : ShortAsset(id, AssetType.EPG_SERIES, title, label, description, images, overlays, deals, ratingCategories,
        credits, qualities, downloadAvailable, statsAssetTitle, isFullAsset), ShortAssetWithChannel, StaticLabelAsset, LabeledAsset

/*
 * Holds the data for one short series entry in the video-on-demand catalogue, with Gson mapping
 * JSON keys onto its constructor properties. Most values are passed up to ShortAsset, and the
 * asset type is fixed to VOD_SERIES rather than read from the data.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

import com.google.gson.annotations.SerializedName

import java.util.Locale

/**
 * Being a data class, its equality and copy cover every constructor property, including the
 * mutable assetOwner and sportEvent, which stay changeable after construction. Age, year, genres
 * and countries are its own fields and are not forwarded to ShortAsset.
 */
data class ShortSeriesVod(
        override val id: String,
        override val title: String,
        override val label: String?,
        override val description: String?,
        override val images: ArrayList<AssetImage>,
        override val overlays: List<AssetOverlay>,
        override val deals: List<AssetDeal>?,
        override val ratingCategories: List<String>?,
        override val credits: List<AssetCredit>?,
        override val qualities: List<String>?,
        override val downloadAvailable: Boolean,
        override val statsAssetTitle: String?,
        override val isFullAsset: Boolean,
        val age: Int,
        val year: Int,
        override val owner: String?,
        val genres: List<AssetInfo>?,
        override var assetOwner: AssetOwner? = null,
        override var sportEvent: Boolean,
        override val assetLabel: AssetLabel? = null,
        override val timeLabel: TimeLabel? = null,
        override val tvGuideAssetLabel: AssetLabel? = null,
        override val isPromo: Boolean,
        override val isNewlyAdded: Boolean,
        override val isNewEpisodes: Boolean,
        override val isLastChance: Boolean,
        override val isAvailableSoon: Boolean,
        @SerializedName("countries")
    val countries: List<Locale>? = null
) : ShortAsset(id, AssetType.VOD_SERIES, title, label, description, images, overlays, deals, ratingCategories, credits, qualities, downloadAvailable, statsAssetTitle, isFullAsset, sportEvent), VodAsset,
        LabeledAsset,
        VODLabelAsset

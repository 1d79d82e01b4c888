package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Abridged version of the VOD asset.
 */
data class ShortVod(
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
        @SerializedName(value = "duration") val duration: Int,
        @SerializedName(value = "age") val age: Int,
        @SerializedName(value = "year") val year: Int,
        override val owner: String?,
        @SerializedName(value = "trailer") val trailer: Boolean,
        @SerializedName(value = "genres") val genres: List<AssetInfo>?,
        @SerializedName(value = "activationPeriod") val activationPeriod: Int = 0,
        @SerializedName(value = "rentalPeriod") val rentalPeriod: Int = 0,
        @SerializedName(value = "languages") val languages: List<AssetLanguage>? = null,
        @SerializedName(value = "countries") val countries: List<Locale>? = null,
        override val seriesId: String?,
        override var seriesTitle: String?,
        override val seriesSeason: String?,
        override val seriesEpisode: Int?,
        override val assetLabel: AssetLabel? = null,
        override val timeLabel: TimeLabel? = null,
        override val tvGuideAssetLabel: AssetLabel? = null,
        override var assetOwner: AssetOwner? = null,
        override val sportEvent: Boolean,
        override val isPromo: Boolean,
        override val isNewlyAdded: Boolean,
        override val isNewEpisodes: Boolean,
        override val isLastChance: Boolean,
        override val isAvailableSoon: Boolean,
) : ShortAsset(
        id = id,
        type = AssetType.VOD,
        title = title,
        label = label,
        description = description,
        images = images,
        overlays = overlays,
        deals = deals,
        ratingCategories = ratingCategories,
        credits = credits,
        qualities = qualities,
        downloadAvailable = downloadAvailable,
        statsAssetTitle = statsAssetTitle,
        sportEvent = sportEvent,
        isFullAsset = isFullAsset), EpisodeAsset, VodAsset, LabeledAsset, VODLabelAsset

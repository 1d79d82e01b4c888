package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Shortened and flattened version of base asset for [AssetType.CATCHUP]
 */
data class ShortCatchup(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    override val startTime: Long,
    override val endTime: Long,
    override val genres: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    @SerializedName("trailer")
    val trailer: Boolean?,
    @SerializedName("duration")
    val duration: Int,
    override val age: Int,
    @SerializedName("activationPeriod")
    val activationPeriod: Int = 0,
    @SerializedName("rentalPeriod")
    val rentalPeriod: Int = 0,
    override val seriesId: String?,
    override var seriesTitle: String?,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,
    override val isPromo: Boolean,
    override val isNewlyAdded: Boolean,
    override val isNewEpisodes: Boolean,
    override val isLastChance: Boolean,
    override val isAvailableSoon: Boolean,
) : PastAsset(
    id = id,
    type = AssetType.CATCHUP,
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
    isFullAsset = isFullAsset,
    age = age,
    startTime = startTime,
    endTime = endTime,
    genres = genres,
    formats = emptyList(),
    seriesId = seriesId,
    seriesTitle = seriesTitle,
    seriesSeason = seriesSeason,
    seriesEpisode = seriesEpisode,
    null,
), VODLabelAsset

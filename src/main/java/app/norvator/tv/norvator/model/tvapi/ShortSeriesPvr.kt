/*
 * Models a short summary of a recorded series. The constructor passes the shared asset fields to
 * ShortAsset and always tags the asset as AssetType.PVR_SERIES, so callers cannot choose another
 * type. ShortAssetWithChannel adds the channel fields.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * The ShortAsset constructor receives neither channelId nor channelTitle, and neither genres,
 * formats, recordedId nor age, so only this class holds them. Because channelTitle defaults to
 * null, callers may leave it out.
 */
data class ShortSeriesPvr(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    override val deals: List<AssetDeal>?,
    val genres: List<AssetInfo>?,
    val formats: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val channelId: String?,
    val recordedId: String,
    val age: Int,
    override val channelTitle: String? = null
) : ShortAsset(
    id,
    type = AssetType.PVR_SERIES,
    title,
    label,
    description,
    images,
    overlays,
    deals,
    ratingCategories,
    credits,
    qualities,
    downloadAvailable,
    statsAssetTitle,
    isFullAsset
), ShortAssetWithChannel

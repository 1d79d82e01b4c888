/*
 * Holds the raw Gson shapes of TV API asset replies. Almost every field is nullable, so a missing
 * key gives null instead of a failed read. The mappers then turn these shapes into model types and
 * drop incomplete entries.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AssetImageType
import com.google.gson.annotations.SerializedName

/**
 * These flags cover the whole list and match the flag vars of ShortAsset. An absent flag ends up
 * false whether or not the Kotlin default is applied.
 */
data class AssetListResponse(
    @SerializedName("assets") val assets: List<ShortAssetResponse>,
    @SerializedName("showProgressLive") val showProgressLive: Boolean = false,
    @SerializedName("showNextBroadcast") val showNextBroadcast: Boolean = false
)

/**
 * An unknown type string becomes null, and AssetImageMapper then drops the image.
 */
data class AssetImageResponse(
    @SerializedName("url") val url: String?,
    @SerializedName("type") val type: AssetImageType?
)

data class AssetOverlayResponse(
    @SerializedName("url") val url: String?,
    @SerializedName("position") val position: String?
)

data class AssetDealResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("offers") val offers: List<String>?
)

data class AssetInfoResponse(
    @SerializedName("title") val title: String?,
    @SerializedName("label") val label: String?
)

data class AssetTrackResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("label") val label: String?
)

/**
 * The type is kept as text here; AssetLanguage.parse maps "subtitles" and "subtitle" alike and
 * returns null for anything unknown.
 */
data class AssetLanguageResponse(
    @SerializedName("code") val code: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("dubbed") val dubbed: Boolean?,
    @SerializedName("tracks") val tracks: List<AssetTrackResponse>?
)

/**
 * Times stay text here, as they do in EpisodeTimes.
 */
data class EpisodeTimesResponse(
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?
)

/**
 * Has the same shape as LibraryCollection.
 */
data class LibraryCollectionResponse(
    @SerializedName("query") val query: String?,
    @SerializedName("sort") val sort: String?,
    @SerializedName("limit") val limit: Int?
)

/**
 * Both the PIN flag and the deals may be absent.
 */
data class AssetGroupAccessResponse(
    @SerializedName("pinProtected") val pinProtected: Boolean?,
    @SerializedName("deals") val deals: List<AssetDealResponse>?
)

data class MemberListResponse(
    @SerializedName("members") val members: List<MemberResponse>?,
    @SerializedName("max") val max: Int?
)

/**
 * The id is the only field typed non-null.
 */
data class MemberResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?
)

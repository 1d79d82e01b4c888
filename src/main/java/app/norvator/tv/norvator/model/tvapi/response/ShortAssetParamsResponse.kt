/*
 * Holds one asset record from the TV API response, filled by Gson through the field names in each
 * SerializedName annotation rather than through the Kotlin property names. The record covers
 * channel and schedule timing, replay and recording flags, series numbering, descriptive lists,
 * rental periods and promotional badges, and nests ShortAssetResponse for the now and next entries
 * plus list types for genres, formats, languages and episode times. The class has no logic, so any
 * rule about which fields matter for a given asset lives in the code that reads it.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AssetCredit
import app.norvator.tv.norvator.model.tvapi.NavAssetsParams
import com.google.gson.annotations.SerializedName

/**
 * Every property except trailer is nullable, so a key missing from the JSON yields null and
 * callers must handle that for each field. Gson builds this class without running its constructor,
 * because the class has no no-argument constructor, so the trailer default is never applied; it
 * still reads false when the key is absent, since an unset JVM boolean is false. The formats
 * property takes either "formats" or "format", and if both appear Gson keeps whichever comes later
 * in the JSON.
 */
data class ShortAssetParamsResponse(

        @SerializedName("lcn") val lcn: Int?,
        @SerializedName("radio") val radio: Boolean?,
        @SerializedName("duration") val duration: Int?,
        @SerializedName("start") val start: String?,
        @SerializedName("end") val end: String?,
        @SerializedName("channelId") val channelId: String?,
        @SerializedName("recordedId") val recordedId: String?,
        @SerializedName("replayDelay") val replayDelay: Int?,
        @SerializedName("replayExpiry") val replayExpiry: Int?,
        @SerializedName("restart") val restart: Boolean?,
        @SerializedName("replay") val replay: Boolean?,
        @SerializedName("npvr") val npvr: Boolean?,
        @SerializedName("age") val age: Int?,
        @SerializedName("seriesId") val seriesId: String?,
        @SerializedName("seriesSeason") val seriesSeason: String?,
        @SerializedName("seriesEpisode") val seriesEpisode: Int?,
        @SerializedName("pinProtected") val pinProtected: Boolean?,
        @SerializedName("year") val year: Int?,
        @SerializedName("owner") val owner: String?,
        @SerializedName("component") val component: String?,
        @SerializedName("source") val source: String?,
        @SerializedName("params") val assetsParams: NavAssetsParams?,

        @SerializedName("title") val title: String?,
        @SerializedName("internalTitle") val internalTitle: String?,

        @SerializedName("genres")
        val genres: List<AssetInfoResponse>?,

        @SerializedName( value = "formats", alternate = ["format"])
        val formats: List<AssetInfoResponse>?,
        @SerializedName("trailer") val trailer: Boolean = false,
        @SerializedName("now") val now: ShortAssetResponse?,
        @SerializedName("next") val next: ShortAssetResponse?,
        @SerializedName("ratingCategories") val ratingCategories: List<String>?,

        @SerializedName("credits") val credits: List<AssetCredit>?,
        @SerializedName("qualities") val qualities: List<String>?,

        @SerializedName("activationPeriod") val activationPeriod: Int?,
        @SerializedName("rentalPeriod") val rentalPeriod: Int?,
        @SerializedName("highlight") val isHighlighted: Boolean?,
        @SerializedName("live") val isLive: Boolean?,
        @SerializedName("sportsEvent") val sportEvent: Boolean?,
        @SerializedName("promo") val isPromo: Boolean?,
        @SerializedName("newlyAdded") val isNewlyAdded: Boolean?,
        @SerializedName("newEpisodes") val isNewEpisodes: Boolean?,
        @SerializedName("lastChance") val isLastChance: Boolean?,
        @SerializedName("download") val downloadAvailable: Boolean?,
        @SerializedName("languages") val languages: List<AssetLanguageResponse>?,

        @SerializedName("availableSoon") val isAvailableSoon: Boolean?,
        @SerializedName("episodeTimes") val episodeTimes: List<EpisodeTimesResponse>?,

        @SerializedName("countries") val countries: List<String>?

)

/*
 * Names the element kinds a discovery page can hold, with Moshi reading each from the JSON string
 * in its @Json name and the same string kept in value.
 */
package app.norvator.tv.norvator.model.home

import com.squareup.moshi.Json

enum class DiscoveryPageElements(val value: String) {
    @Json(name = "TopTV") TOP_TV("TopTV"),
    @Json(name = "Markers") MARKERS("Markers"),
    @Json(name = "ChanFaves") CHAN_FAVES("ChanFaves"),
    @Json(name = "Feed") FEED("Feed"),
    @Json(name = "ChanFeed") CHAN_FEED("ChanFeed"),
    @Json(name = "Rentals") RENTALS("Rentals"),
    @Json(name = "EPG") EPG("EPG"),
    @Json(name = "Replay") REPLAY("Replay"),
    @Json(name = "NPVR") NPVR("NPVR"),
    @Json(name = "SuperGenre") SUPER_GENRE("SuperGenre"),
    @Json(name = "ProgSelection") PROG_SELECTION("ProgSelection"),
    @Json(name = "EpgByClass") EPG_BY_CLASS("EpgByClass"),
    UNSUPPORTED("unsupported")
}

package app.norvator.tv.norvator.model.home

import com.squareup.moshi.g

enum class DiscoveryPageElements(val value: String) {
    @g(a = "TopTV") TOP_TV("TopTV"),
    @g(a = "Markers") MARKERS("Markers"),
    @g(a = "ChanFaves") CHAN_FAVES("ChanFaves"),
    @g(a = "Feed") FEED("Feed"),
    @g(a = "ChanFeed") CHAN_FEED("ChanFeed"),
    @g(a = "Rentals") RENTALS("Rentals"),
    @g(a = "EPG") EPG("EPG"),
    @g(a = "Replay") REPLAY("Replay"),
    @g(a = "NPVR") NPVR("NPVR"),
    @g(a = "SuperGenre") SUPER_GENRE("SuperGenre"),
    @g(a = "ProgSelection") PROG_SELECTION("ProgSelection"),
    @g(a = "EpgByClass") EPG_BY_CLASS("EpgByClass"),
    UNSUPPORTED("unsupported")
}

package app.norvator.tv.norvator.model.channel

/** Legacy EPG channel list: the offer bits, the per-channel flag words and the visible channels by number. */
class Epg(
    val offerBits: List<Long>,
    val flagLists: List<List<Long>>,
    val extraFlags: List<List<Long>>,
    val channels: List<Channel>
)

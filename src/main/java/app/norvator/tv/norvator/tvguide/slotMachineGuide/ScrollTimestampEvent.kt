package app.norvator.tv.norvator.tvguide.slotMachineGuide

/** A moment the guide's columns scroll to, and who scrolled. */
sealed class ScrollTimestampEvent(val timestamp: Long) {
    /** Every column centres this moment (the guide was (re)loaded). */
    class CenterEvent(timestamp: Long) : ScrollTimestampEvent(timestamp)

    /** The user scrolled the column of [channelNumber] to this moment: the others follow. */
    class ChannelScrollEvent(timestamp: Long, val channelNumber: Int) : ScrollTimestampEvent(timestamp)

    /** Where the scrolled column stands: at its first and/or last programme. */
    class PositionEvent(timestamp: Long, val isFirst: Boolean, val isLast: Boolean) : ScrollTimestampEvent(timestamp)
}

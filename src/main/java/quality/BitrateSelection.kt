package quality

/** A download quality chosen by the user, with the bitrate (bit/s) it stands for. */
sealed class BitrateSelection(val bitrate: Int) {
    class Minimum(bitrate: Int) : BitrateSelection(bitrate)
    class Medium(bitrate: Int) : BitrateSelection(bitrate)
    class Maximum(bitrate: Int) : BitrateSelection(bitrate)

    /** The key kept in the settings: "minimum", "medium" or "maximum". */
    fun toKey(): String = when (this) {
        is Minimum -> "minimum"
        is Medium -> "medium"
        is Maximum -> "maximum"
    }
}

package app.norvator.tv.norvator.pvr.overview

/** The recordings footer: available and used recording time (seconds) with their texts; a click opens the storage. */
class FooterState(var available: Long = 0, var used: Long = 0) {
    var availableText: String = ""
    var usedText: String = ""
    var onStorageClick: Runnable? = null
}

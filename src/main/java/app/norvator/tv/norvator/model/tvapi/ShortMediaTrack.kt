package app.norvator.tv.norvator.model.tvapi

/** An audio or subtitle track of the stream that plays, as the track pickers list it. */
data class ShortMediaTrack(val id: String, val type: MediaTrackType, val languageCode: String?) {
    enum class MediaTrackType { AUDIO, TEXT }
}

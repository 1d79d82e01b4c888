package app.norvator.tv.norvator.playback.cast

/** The Chromecast state the cast buttons show. */
enum class CastState {
    STATE_UNAVAILABLE, STATE_AVAILABLE, STATE_CONNECTING, STATE_CONNECTED, STATE_CASTING, STATE_FAILED
}

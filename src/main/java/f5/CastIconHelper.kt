package f5

import app.norvator.tv.norvator.playback.cast.CastState

/** The cast icon's glyph for each cast state, handed to [listener] as the state changes. */
class CastIconHelper {
    var listener: ((String?) -> Unit)? = null
    private var state: CastState? = null

    fun update(castState: CastState) {
        if (castState == state) return
        state = castState
        listener?.invoke(
            when (castState) {
                CastState.STATE_CONNECTED, CastState.STATE_CASTING -> "e913"
                CastState.STATE_CONNECTING -> "e914"
                CastState.STATE_AVAILABLE, CastState.STATE_FAILED -> "e912"
                CastState.STATE_UNAVAILABLE -> null
            }
        )
    }
}

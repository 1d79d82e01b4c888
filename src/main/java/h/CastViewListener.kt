package h

import android.view.View

/** Clicks on the cast sheet of a TV-API screen. */
interface CastViewListener {
    fun onCastViewClosed()
    fun onCastViewClicked(view: View)
}

/*
 * A LinearLayout that is its own bottom sheet. It owns a BottomSheetBehavior, which setup installs
 * on its CoordinatorLayout params, so setup must run once the view sits in a CoordinatorLayout.
 * The sheet starts hidden. setCastState collapses it to the peek height while connected or
 * casting, and hides it otherwise. expand and collapse move between the shown states. Clicks and
 * hiding are reported to the listener given to setup.
 */
package app.norvator.tv.norvator.cast

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.norvator.tv.norvator.playback.cast.CastState
import com.google.android.material.bottomsheet.BottomSheetBehavior
import h.CastViewListener
import nl.streamgroup.skylinkcz.R

/**
 * The cast sheet at the bottom of a TV-API screen: hidden while nothing is cast, peeking with the
 * cast state while casting, expanded on a click.
 */
class CastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val behavior = BottomSheetBehavior<CastView>()
    private val stateText: TextView
    private var listener: CastViewListener? = null

    val peekHeight: Int
        get() = behavior.peekHeight

    init {
        orientation = VERTICAL
        inflate(context, R.layout.tvapi_cast_view, this)
        stateText = findViewById(R.id.cast_state)!!
        // Hiding has to be allowed, or the hidden state set below is not accepted.
        behavior.isHideable = true
        behavior.peekHeight = resources.getDimensionPixelSize(R.dimen.tvapi_cast_peek_height)
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun setup(activity: Activity, listener: CastViewListener) {
        this.listener = listener
        (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = behavior
        setOnClickListener { listener.onCastViewClicked(it) }
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: android.view.View, newState: Int) {
                // Only hiding is reported, whether the user swipes the sheet away or setCastState
                // hides it.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) listener.onCastViewClosed()
            }
            override fun onSlide(bottomSheet: android.view.View, slideOffset: Float) = Unit
        })
    }

    fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) = behavior.addBottomSheetCallback(callback)

    /** Casting shows the sheet with the state; otherwise it hides. */
    fun setCastState(state: CastState, deviceName: String?) {
        // Connected counts as casting, so the sheet shows as soon as a device is connected; every
        // other state hides it.
        val casting = state == CastState.STATE_CASTING || state == CastState.STATE_CONNECTED
        // A null device name leaves the text empty.
        stateText.text = deviceName ?: ""
        behavior.state = if (casting) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_HIDDEN
    }

    fun isExpanded(): Boolean = behavior.state == BottomSheetBehavior.STATE_EXPANDED

    fun isSheetShown(): Boolean = behavior.state != BottomSheetBehavior.STATE_HIDDEN

    fun expand() {
        // Does nothing while the sheet is hidden, so a click cannot open the sheet without a cast
        // state.
        if (isSheetShown()) behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun collapse() {
        // Has no such check, so calling it while hidden shows the sheet at peek height.
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }
}

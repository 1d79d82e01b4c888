/*
 * Shows or hides a floating action button according to the cast connection state, with a looping
 * icon animation while connecting. setCastState first cancels that loop and records the new state,
 * then calls showButton, starts the loop, or hides through setButtonVisible. showButton and
 * setButtonVisible cancel any running fade first, and animateAlpha keeps the new one in the
 * animator field. showButton reads the recorded state, so setCastState must store it before
 * calling showButton.
 */
package app.norvator.tv.norvator.tvapi.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import app.norvator.tv.norvator.playback.cast.CastState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import tv.norvator.norvator_components.getIconDrawable

class CastButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleRes: Int = 0) : FloatingActionButton(context, attrs, defStyleRes) {

    /**
     * Icon codes shown in turn by the connecting loop, resolved through getIconDrawable in
     * setFontIcon.
     */
    private val connectingAnimIcons = arrayOf("e970", "e971", "e912")
    private var currentCastState: CastState? = null
    private var cancelAnimatorOnLoopEnd = false
    private var animator: ViewPropertyAnimator? = null

    /**
     * Values run from 0 to the icon count over 300 ms per icon, so with three icons each loop
     * lasts 900 ms. The final value 3 only appears at the loop's end and is clamped below.
     */
    private val connectingAnimator = ValueAnimator.ofInt(0, connectingAnimIcons.size).apply {
        duration = connectingAnimIcons.size * 300L
        startDelay = 300L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener(ConnectingIconUpdater(this, connectingAnimIcons.size - 1, this@CastButton))
    }

    // Cycles through the connecting icons; if requested, stops at the end of a loop and shows the connected icon.
    private class ConnectingIconUpdater(
            private val valueAnimator: ValueAnimator,
            private val maxIndex: Int,
            private val button: CastButton
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animator: ValueAnimator) {
            // For example, at the halfway fraction the value is about 1.5, which is truncated to 1
            // and shows the second icon. The end value 3 is clamped to 2 so the array index stays
            // in range.
            val i = (valueAnimator.animatedValue as Int).coerceAtMost(maxIndex)
            button.setFontIcon(button.connectingAnimIcons[i])
            // Stops only on the last icon, so a stop requested mid-loop finishes the loop first.
            if (button.cancelAnimatorOnLoopEnd && i == maxIndex) {
                valueAnimator.cancel()
                button.cancelAnimatorOnLoopEnd = false
                button.setFontIcon("e92b")
            }
        }
    }

    init {
        useCompatPadding = true
        setFontIcon("e912")
    }

    fun setCastState(state: CastState) {
        // Stops any connecting loop first, so a fixed icon set below is not overwritten by a later
        // update.
        connectingAnimator.cancel()
        currentCastState = state
        when (state) {
            CastState.STATE_CONNECTED -> {
                showButton(true)
                setFontIcon("e92b")
            }
            CastState.STATE_CONNECTING -> {
                showButton(true)
                connectingAnimator.start()
            }
            CastState.STATE_AVAILABLE, CastState.STATE_FAILED -> {
                showButton(true)
                setFontIcon("e912")
            }
            CastState.STATE_CASTING -> {
                // currentCastState was assigned just above, so this always passes true and the
                // hide is animated.
                setButtonVisible(currentCastState != null)
            }
            CastState.STATE_UNAVAILABLE -> {
                setButtonVisible(false)
            }
            else -> Unit
        }
    }

    fun animateTranslationY(translationY: Float, animate: Boolean) {
        // An animate value of false gives a zero duration, so the move takes effect at once.
        animate().translationY(translationY).setInterpolator(OvershootInterpolator()).duration = if (animate) 200L else 0L
    }

    fun showButton(animate: Boolean) {
        val castState = currentCastState
        // Never shows the button while the recorded state is casting or unavailable.
        if ((castState == CastState.STATE_CASTING || castState == CastState.STATE_UNAVAILABLE).not()) {
            animator?.cancel()
            // Set after the cancel, because cancelling a hide animation runs its end handler,
            // which sets the view to GONE.
            visibility = View.VISIBLE
            if (animate) {
                animateAlpha(1f, 1f, 200L, false)
            } else {
                applyState(1f, 1f, true)
            }
        }
    }

    fun setButtonVisible(animate: Boolean) {
        animator?.cancel()
        if (animate) {
            animateAlpha(0f, .5f, 150L, true)
        } else {
            // Hides at once at half scale with zero alpha, matching the end state of the animated
            // hide.
            applyState(.5f, 0f, false)
        }
    }

    private fun animateAlpha(alphaValue: Float, scale: Float, duration: Long, hideOnEnd: Boolean) {
        animator = animate()
                .alpha(alphaValue)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration)
                .setInterpolator(AccelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    // Handles a cancel the same as an end, so the hide still happens and the field
                    // is cleared when interrupted.
                    override fun onAnimationCancel(animator: Animator) {
                        onAnimationEnd(animator)
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        if (hideOnEnd) {
                            visibility = View.GONE
                        }
                        this@CastButton.animator = null
                    }
                })
    }

    private fun applyState(scale: Float, alphaValue: Float, visibility: Boolean) {
        scaleX = scale
        scaleY = scale
        alpha = alphaValue
        this.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun setFontIcon(iconCode: String) {
        setImageDrawable(context.getIconDrawable(iconCode))
    }
}

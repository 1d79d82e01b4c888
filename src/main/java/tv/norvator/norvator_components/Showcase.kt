package tv.norvator.norvator_components

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/** A hint laid over the screen next to a view; a tap on it (or back) dismisses it. */
class Showcase private constructor(private val activity: Activity) {

    private var overlay: View? = null

    /** Shows [text] under [target] (above it when the target is in the lower half of the screen). */
    fun show(target: View, text: CharSequence) {
        dismiss()
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val location = IntArray(2).also { target.getLocationInWindow(it) }
        val hint = TextView(activity).apply {
            this.text = text
            setPadding(32, 32, 32, 32)
            setBackgroundColor(0xE0000000.toInt())
            setTextColor(0xFFFFFFFF.toInt())
        }
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (location[1] > root.height / 2) {
            params.gravity = Gravity.BOTTOM or Gravity.END
            params.bottomMargin = root.height - location[1]
        } else {
            params.topMargin = location[1] + target.height
            params.leftMargin = location[0]
        }
        hint.setOnClickListener { dismiss() }
        root.addView(hint, params)
        overlay = hint
    }

    /** Takes the hint away; true when one was shown. */
    fun dismiss(): Boolean {
        val shown = overlay ?: return false
        (shown.parent as? ViewGroup)?.removeView(shown)
        overlay = null
        return true
    }

    val isShowing: Boolean get() = overlay != null

    companion object {
        @JvmStatic
        fun of(activity: Activity) = Showcase(activity)

        @JvmStatic
        fun forActivity(activity: Activity) = Showcase(activity)
    }
}

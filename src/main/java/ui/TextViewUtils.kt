package ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/** Style helpers for the TV-API views. */
object TextViewUtils {

    /** Full width, content height, when the view has no layout params yet. */
    fun applyLayoutDefaults(view: View) {
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /** A full-screen view (the shorts): fills its parent when it has no layout params yet. */
    fun setup(view: View) {
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun setTextAppearance(textView: TextView, style: Int) = TextViewCompat.setTextAppearance(textView, style)
}

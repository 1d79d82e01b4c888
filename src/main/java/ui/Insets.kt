package ui

import android.view.View
import android.view.WindowInsets

/** Calls [block] with the window insets each time they are applied to the view. */
fun View.doOnApplyWindowInsets(block: (View, WindowInsets) -> WindowInsets) {
    setOnApplyWindowInsetsListener { view, insets -> block(view, insets) }
    if (isAttachedToWindow) requestApplyInsets()
}

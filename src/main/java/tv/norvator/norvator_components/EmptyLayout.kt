/*
 * Adds a centred text view that fills the frame and starts hidden. setEmpty shows that text and
 * sets every other child to INVISIBLE, so those children keep their layout space; clearing it
 * reverses both.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes

/** A frame around a list: when the list says it is empty, the frame shows its empty text instead. */
open class EmptyLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val emptyText = TextView(context).apply {
        gravity = Gravity.CENTER
        visibility = GONE
    }

    init {
        addView(emptyText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setEmpty(empty: Boolean) {
        emptyText.visibility = if (empty) VISIBLE else GONE
        // Covers the children present at the call and skips the empty text by identity; children
        // added after the call keep their own visibility until the next call.
        for (i in 0 until childCount) getChildAt(i).takeIf { it !== emptyText }?.visibility = if (empty) INVISIBLE else VISIBLE
    }

    fun setEmptyText(@StringRes text: Int) = emptyText.setText(text)

    fun setEmptyText(text: CharSequence?) {
        emptyText.text = text
    }
}

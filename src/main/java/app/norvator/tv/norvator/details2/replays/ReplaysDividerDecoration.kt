/*
 * Draws the divider below each laid-out child except the last, spanning the list's width inside
 * its padding and one intrinsic height tall.
 */
package app.norvator.tv.norvator.details2.replays

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/** A line of [divider] under every replay but the last. */
class ReplaysDividerDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // With zero or one child the range is empty and nothing is drawn.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            divider.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}

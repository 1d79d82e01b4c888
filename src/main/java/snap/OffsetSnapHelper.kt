/*
 * Snaps horizontal lists only. findSnapView picks the child whose chosen edge lies nearest the
 * line offset pixels in from that edge. calculateDistanceToFinalSnap then gives the scroll that
 * puts that edge on the line. Vertical layouts get no snap view and a zero distance.
 */
package snap

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** Snaps the item nearest the [gravity] edge to that edge, [offset] pixels in. */
class OffsetSnapHelper(private val gravity: Int, private val offset: Int) : LinearSnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        if (!layoutManager.canScrollHorizontally()) return out
        // A positive value scrolls forward. For example, with END, width 1080 and offset 48, a
        // right edge at 1100 gives 1100 - 1032 = 68 px.
        out[0] = if (gravity == Gravity.END) layoutManager.getDecoratedRight(targetView) - (layoutManager.width - offset)
        else layoutManager.getDecoratedLeft(targetView) - offset
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (!layoutManager.canScrollHorizontally()) return null
        var best: View? = null
        var distance = Int.MAX_VALUE
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val d = if (gravity == Gravity.END) Math.abs(layoutManager.getDecoratedRight(child) - (layoutManager.width - offset))
            else Math.abs(layoutManager.getDecoratedLeft(child) - offset)
            // Strict less-than keeps the first child when two are equally near.
            if (d < distance) { distance = d; best = child }
        }
        return best
    }
}

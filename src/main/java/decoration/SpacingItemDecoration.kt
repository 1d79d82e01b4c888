/*
 * Sets per-item offsets for a RecyclerView. In a grid they depend on the column: spaceEdge on the
 * outer columns, half of spaceHorizontal on inner sides and spaceVertical under every item. In a
 * linear list they depend on the position: spaceEdge at both ends and half-gaps between. Two
 * neighbours' halves add up to one full spaceHorizontal.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Space between the items of a list or grid, and [spaceEdge] before the first and after the last. */
class SpacingItemDecoration(
    private val spaceHorizontal: Int,
    private val spaceVertical: Int,
    private val spaceEdge: Int,
    private val recyclerView: RecyclerView
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views being removed or not yet bound have no adapter position and get no offset.
        if (position == RecyclerView.NO_POSITION) return
        val count = recyclerView.adapter?.itemCount ?: 0
        // The grid case is checked first, since GridLayoutManager is itself a LinearLayoutManager.
        when (val manager = recyclerView.layoutManager) {
            is GridLayoutManager -> {
                // Every item is treated as one cell wide. Example: with spanCount 3, position 5 is
                // column 2, the last, so it gets half a gap on the left and spaceEdge on the
                // right.
                val column = position % manager.spanCount
                outRect.left = if (column == 0) spaceEdge else spaceHorizontal / 2
                outRect.right = if (column == manager.spanCount - 1) spaceEdge else spaceHorizontal / 2
                outRect.bottom = spaceVertical
            }
            is LinearLayoutManager -> {
                // Only left and right are set, so a vertical list gets no vertical spacing.
                outRect.left = if (position == 0) spaceEdge else spaceHorizontal / 2
                outRect.right = if (position == count - 1) spaceEdge else spaceHorizontal / 2
            }
        }
    }
}

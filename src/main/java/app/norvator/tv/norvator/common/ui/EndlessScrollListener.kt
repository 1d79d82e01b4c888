package app.norvator.tv.norvator.common.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for the next page when the list is scrolled down to its last rows. */
abstract class EndlessScrollListener(private val layoutManager: GridLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy <= 0) return
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1 - layoutManager.spanCount) onLoadMore()
    }

    abstract fun onLoadMore()
}

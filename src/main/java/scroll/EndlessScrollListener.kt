package scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import paging.PagingScrollListener

/** Calls [onLoadMore] once the last [threshold] items come into view, until the page has arrived. */
abstract class EndlessScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val threshold: Int
) : PagingScrollListener() {

    abstract fun onLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val count = layoutManager.itemCount
        if (isLoadingPage || count == 0) return
        if (layoutManager.findLastVisibleItemPosition() + threshold >= count - 1) {
            isLoadingPage = true
            onLoadMore()
        }
    }
}

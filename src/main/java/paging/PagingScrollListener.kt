package paging

import androidx.recyclerview.widget.RecyclerView

/** A scroll listener that asks for the next page; [setLoading] (false) once a page has arrived. */
abstract class PagingScrollListener : RecyclerView.OnScrollListener() {
    protected var isLoadingPage = false

    fun setLoading(value: Boolean) {
        isLoadingPage = value
    }
}

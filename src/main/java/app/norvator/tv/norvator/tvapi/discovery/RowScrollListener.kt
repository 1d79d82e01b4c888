/*
 * Loads more assets for one discovery row's query through the view model whenever the inherited
 * endless-scroll logic calls onLoadMore.
 */
package app.norvator.tv.norvator.tvapi.discovery

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import rows.DiscoveryViewModel
import scroll.EndlessScrollListener

/**
 * Construction throws unless manager is a non-null LinearLayoutManager, because of the cast.
 */
class RowScrollListener internal constructor(
    private val presenter: DiscoveryViewModel,
    private val row: DiscoveryRow,
    manager: RecyclerView.LayoutManager?
) : EndlessScrollListener(manager as LinearLayoutManager, 2) {

    override fun onLoadMore() {
        presenter.loadAssets(row.query, false)
    }
}

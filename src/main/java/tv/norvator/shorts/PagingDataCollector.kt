/*
 * Forwards each paging snapshot emitted by a flow to the view's shorts adapter, so collecting the
 * flow drives the list.
 */
package tv.norvator.shorts

import androidx.paging.PagingData
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import kotlinx.coroutines.flow.FlowCollector

internal class PagingDataCollector(
    private val view: ShortsView,
) : FlowCollector<PagingData<ShortAsset>> {
    override suspend fun emit(value: PagingData<ShortAsset>) {
        // When the adapter is null, the snapshot is dropped silently.
        view.shortsAdapter?.submitData(value)
    }
}

/*
 * Turns a paged flow of ShortAsset items and a ShortsView into a suspending function that a
 * coroutine scope can run.
 */
package tv.norvator.shorts

import androidx.paging.PagingData

import app.norvator.tv.norvator.model.tvapi.ShortAsset

import kotlinx.coroutines.flow.Flow

import kotlinx.coroutines.CoroutineScope

// Collects the paged shorts into the view.
internal class PagingCollector(
    private val flow: Flow<PagingData<ShortAsset>>,
    private val view: ShortsView,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until the flow completes or is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) = flow.collect(PagingDataCollector(view))
}

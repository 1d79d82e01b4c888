/*
 * Wraps a downstream collector so that each incoming PageEvent is passed to parent.transform and
 * the result is emitted downstream.
 */
package androidx.paging

import kotlinx.coroutines.flow.FlowCollector as i_2

internal class TransformInlinedMap4Collector<T : Any, R>(
    internal val downstream: i_2<R>,
    internal val parent: PagingDataTransformsTransformInlinedMapClosure4<T, R>,
) : i_2<PageEvent<T>> {
    override suspend fun emit(value: PageEvent<T>) {
        // Each event is transformed and then emitted before this call returns, so outputs keep the
        // input order.
        downstream.emit(parent.transform(value))
    }
}

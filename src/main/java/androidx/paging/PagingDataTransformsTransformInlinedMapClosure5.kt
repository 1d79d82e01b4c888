package androidx.paging

import kotlinx.coroutines.flow.Flow as h_2
import kotlinx.coroutines.flow.FlowCollector as i_2

internal class PagingDataTransformsTransformInlinedMapClosure5<T : Any, R>(
    internal val upstream: h_2<PageEvent<T>>,
    internal val transform: suspend (PageEvent<T>) -> R,
) : h_2<R> {
    override suspend fun collect(collector: i_2<R>) {
        // Each upstream event is mapped through transform and forwarded to the collector.
        upstream.collect(TransformInlinedMap5Collector(collector, this))
    }
}

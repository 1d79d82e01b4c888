package app.norvator.tv.norvator.ds.utils

/** Filters over model lists. */
object Filters {
    interface Filter<T> {
        fun match(obj: T): Boolean
    }
}

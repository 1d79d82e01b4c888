package app.norvator.tv.norvator.ds.models.listeners

/** Receives the result of a choice or a load. */
interface ResultListener<T> {
    fun give(model: T)
}

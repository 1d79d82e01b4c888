package app.norvator.tv.norvator.model

/** A model that can be deep-copied, or take over the values of another instance. */
interface Copyable<T> {
    fun copy(): T
    fun copyValues(original: T)
}

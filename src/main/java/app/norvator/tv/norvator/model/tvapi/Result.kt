/*
 * Sealed result with success, error and custom-error cases; map changes only success data and
 * passes failures through as they are.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.extensions.appendToErrorCode

sealed class Result<out T> {
    /**
     * Returns null unless a subclass overrides it.
     */
    open fun get(): T? = null
    fun <R> map(map: (T) -> R): Result<R> {
        return if (this is SuccessResult) {
            SuccessResult(map(data))
        } else {
            // A failure holds no T, so because of type erasure this cast cannot fail at runtime.
            @Suppress("UNCHECKED_CAST")
            this as Result<R>
        }
    }

    override fun toString(): String = when (this) {
        is SuccessResult -> "Success[data=$data]"
        is ErrorResult -> "Error[throwable=$throwable]"
        is NorvatorErrorResult -> "NorvatorError[message=${error.message.appendToErrorCode(error.userCode)}]"
    }
}

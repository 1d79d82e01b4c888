package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse

/** A TV API call that returned [data]. */
class SuccessResult<out T>(val data: T) : Result<T>() {
    override fun get(): T = data
}

/** A TV API call that failed with [throwable] (network, parsing...). */
class ErrorResult(val throwable: Throwable) : Result<Nothing>()

/** A TV API call the server refused with [error]. */
class NorvatorErrorResult(val error: GenericErrorResponse) : Result<Nothing>()

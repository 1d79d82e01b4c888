/*
 * A NetworkException subclass that hands the wrapped throwable to its parent constructor.
 */
package app.norvator.tv.norvator.model.tvapi

class NoNetworkException(error: Throwable) : NetworkException(error)

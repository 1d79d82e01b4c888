/*
 * A NetworkException subclass that passes the wrapped throwable to its parent constructor.
 */
package app.norvator.tv.norvator.model.tvapi

class ServerUnreachableException(error: Throwable) : NetworkException(error)

/*
 * Unchecked exception with no message or cause; callers can catch it by type alone.
 */
package app.norvator.tv.norvator.ds.network.interceptor

class DeviceRemovedFromAccountException : RuntimeException()

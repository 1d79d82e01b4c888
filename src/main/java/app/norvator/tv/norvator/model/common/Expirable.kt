package app.norvator.tv.norvator.model.common

/** A value kept until [expiresAt] (epoch millis). */
data class Expirable<T>(val value: T, val expiresAt: Long)

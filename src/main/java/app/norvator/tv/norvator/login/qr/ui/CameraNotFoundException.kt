package app.norvator.tv.norvator.login.qr.ui

/**
 * Exception whose message is required and never null.
 */
class CameraNotFoundException(override val message: String) : Exception(message)

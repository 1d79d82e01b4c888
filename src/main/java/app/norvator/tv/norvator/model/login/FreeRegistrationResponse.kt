package app.norvator.tv.norvator.model.login

/** The backend's free registration offer: whether it is open and the registration page. */
class FreeRegistrationResponse(val enabled: Boolean = false, val url: String? = null)

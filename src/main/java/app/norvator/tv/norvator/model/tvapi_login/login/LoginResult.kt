package app.norvator.tv.norvator.model.tvapi_login.login

/** Outcome of a TV API login: [LoginSuccess] or [LoginError]. */
sealed class LoginResult

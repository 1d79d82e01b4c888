/*
 * Single shared failure instance of LoginResult that carries no error details.
 */
package app.norvator.tv.norvator.model.tvapi_login.login

object LoginError : LoginResult()

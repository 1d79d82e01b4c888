/*
 * Successful LoginResult; unlike LoginError, each instance carries a pickMember flag.
 */
package app.norvator.tv.norvator.model.tvapi_login.login

class LoginSuccess(val pickMember: Boolean) : LoginResult()

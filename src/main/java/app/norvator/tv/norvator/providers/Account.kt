package app.norvator.tv.norvator.providers

import android.content.SharedPreferences
import app.norvator.tv.norvator.ds.providers.RequestsHelper
import app.norvator.tv.norvator.ds.providers.Settings

/** The account on this device: the saved login and the session secret the backend handed out. */
class Account(private val prefs: SharedPreferences) {

    class SavedLogin(val type: String, val username: String, val password: String)

    fun isLoggedIn(): Boolean = secret() != null

    fun secret(): String? = prefs.getString(SECRET, null)

    fun getSavedLogin(): SavedLogin? = prefs.getString(USERNAME, null)?.let {
        SavedLogin(prefs.getString(TYPE, "norvator")!!, it, prefs.getString(PASSWORD, "")!!)
    }

    fun loggedIn(login: SavedLogin, secret: String) {
        prefs.edit().putString(TYPE, login.type).putString(USERNAME, login.username)
            .putString(PASSWORD, login.password).putString(SECRET, secret)
            .putString(RequestsHelper.USER_ID, login.username).apply()
    }

    /** The backend no longer knows the session: the saved login stays for the relogin. */
    fun invalidateSession() = prefs.edit().remove(SECRET).apply()

    fun logout() = prefs.edit().remove(SECRET).remove(USERNAME).remove(PASSWORD).remove(TYPE).apply()

    private companion object {
        const val SECRET = Settings.AUTH
        const val USERNAME = "account_username"
        const val PASSWORD = "account_password"
        const val TYPE = "account_login_type"
    }
}

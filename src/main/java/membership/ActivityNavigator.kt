package membership

import android.app.Activity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.LoginActivity

/** Where a TV-API screen goes after the account was logged out: the login, and the screen closes. */
object ActivityNavigator {
    fun handleLogout(activity: Activity) {
        ExApplication.getDataProvider().account().logout()
        LoginActivity.startLogin(activity)
        activity.finish()
    }
}

package app.norvator.tv.norvator.common

import android.app.Activity
import app.norvator.tv.norvator.error_reporter.CrashActivity
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.login_types.norvator.NorvatorLoginActivity
import app.norvator.tv.norvator.no_connection.NoConnectionActivity

object CommonUtils {

    /** Screens outside the logged-in app: no data refresh, no relogin redirect, no session check. */
    @JvmStatic
    fun isIgnoredActivity(activity: Activity): Boolean =
        activity is LoginActivity || activity is NorvatorLoginActivity ||
                activity is NoConnectionActivity || activity is CrashActivity
}

package app.norvator.tv.norvator.session

import android.os.SystemClock
import app.norvator.tv.norvator.ds.providers.DataProvider
import io.reactivex.Single

/** Whether there is a session, and (at most once a minute) whether the backend still knows it. */
class SessionHelper {
    private var lastCheck = 0L

    fun isSessionValid(dataProvider: DataProvider): Boolean = dataProvider.account().isLoggedIn()

    fun isCheckDue(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastCheck != 0L && now - lastCheck < CHECK_INTERVAL_MS) return false
        lastCheck = now
        return true
    }

    /** False only when the backend refuses the session (401); a network failure proves nothing. */
    fun checkSession(dataProvider: DataProvider): Single<Boolean> =
        dataProvider.loginApi().session(dataProvider.account().secret())
            .map { it.code() != 401 }
            .onErrorReturnItem(true)

    companion object {
        const val CHECK_INTERVAL_MS = 60_000L
    }
}

/*
 * check() is throttled by the helper and then runs the backend query on the io scheduler. The
 * answer comes back on the main thread. Only a refused session triggers anything: the account's
 * session is invalidated, and then the broadcast goes out.
 */
package app.norvator.tv.norvator.session.check

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.session.SessionHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Asks the backend about the session; a refused one ends it and broadcasts "Redirect" (-> relogin). */
class SessionChecker(private val activity: AppCompatActivity, private val sessionHelper: SessionHelper) {

    fun check() {
        // isCheckDue stamps the time before the request is made, so calls within the next minute
        // return here even if this request fails.
        if (!sessionHelper.isCheckDue()) return
        val dataProvider = ExApplication.getDataProvider()
        sessionHelper.checkSession(dataProvider)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { valid ->
                if (!valid) {
                    // The session is invalidated before the broadcast, so receivers already find
                    // the account without a session.
                    dataProvider.account().invalidateSession()
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("Redirect"))
                }
            }
    }
}

package app.norvator.tv.norvator.webpage

import android.app.Activity
import android.content.Intent
import app.norvator.tv.norvator.ds.models.deep_link.DeepLink
import app.norvator.tv.norvator.ds.models.deep_link.TvapiDeepLink
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.login.splash.SplashActivity

/** Opens a link: web pages in the browser, the app's own links through the launcher (after the login). */
class WebPageLauncher(private val activity: Activity, private val dataProvider: DataProvider) {

    /** Opens the link; [closeCurrent] also closes the screen it was opened from. */
    fun launch(intent: Intent, closeCurrent: Boolean) {
        launch(intent)
        if (closeCurrent) activity.finish()
    }

    fun launch(intent: Intent) {
        val link = intent.dataString?.let { DeepLink.parse(it) } ?: return
        if (link is TvapiDeepLink) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, link.url))
        } else {
            activity.startActivity(Intent(activity, SplashActivity::class.java).setData(link.url)
                .putExtra("loggedIn", dataProvider.account().isLoggedIn()))
        }
    }
}

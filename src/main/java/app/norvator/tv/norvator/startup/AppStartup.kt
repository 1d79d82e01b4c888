package app.norvator.tv.norvator.startup

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService

/** Start-up work once the app component exists: the push registration of a logged-in user. */
class AppStartup private constructor() {

    fun start() {
        if (ExApplication.getFeatureFlags().isPushEnabled() && ExApplication.getDataProvider().account().isLoggedIn()) {
            MyFirebaseMessagingService.fetchToken()
        }
    }

    companion object {
        @JvmField
        val instance = AppStartup()
    }
}

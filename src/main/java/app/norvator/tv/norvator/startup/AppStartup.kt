package app.norvator.tv.norvator.startup

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService
import com.google.firebase.FirebaseApp

/** Start-up work once the app component exists: Firebase (from the google-services values), then the push registration of a logged-in user. */
class AppStartup private constructor() {

    fun start() {
        FirebaseApp.initializeApp(ExApplication.getDataProvider().context)
        if (ExApplication.getFeatureFlags().isPushEnabled() && ExApplication.getDataProvider().account().isLoggedIn()) {
            MyFirebaseMessagingService.fetchToken()
        }
    }

    companion object {
        @JvmField
        val instance = AppStartup()
    }
}

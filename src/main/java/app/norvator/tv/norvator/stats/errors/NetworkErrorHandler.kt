/*
 * Watches connectivity while an observed lifecycle is resumed and sends the user to the
 * no-connection screen when the connection drops. The factory picks a network-callback
 * implementation on API 24 and up, and a broadcast-receiver one below that. Subclasses register on
 * resume, unregister on pause, and call showNoConnection when they detect a loss.
 */
package app.norvator.tv.norvator.stats.errors

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.no_connection.NoConnectionActivity

abstract class NetworkErrorHandler(private val application: ExApplication) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract fun registerCallback()

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract fun unregisterCallback()

    protected fun showNoConnection() {
        // The splash screen gets its own onConnectionLost call before the no-connection screen is
        // started.
        if (application.foregroundActivity is SplashActivity) {
            (application.foregroundActivity as SplashActivity).onConnectionLost()
        }
        // When there is no foreground activity, the application context is used to start the
        // screen.
        var ctx: Context? = application.foregroundActivity
        if (ctx == null) {
            ctx = application.applicationContext
        }
        NoConnectionActivity.start(ctx)
    }

    companion object Factory {
        @JvmStatic
        fun create(application: ExApplication): NetworkErrorHandler {
            // impl stays null below API 24, which selects the receiver-based fallback.
            var impl: NetworkErrorHandler? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                impl = NetworkErrorHandlerImpApi24(application, connectivityManager)
            }
            if (impl == null) {
                impl = NetworkErrorHandlerImpApi19(application, application.applicationContext)
            }
            return impl
        }
    }
}

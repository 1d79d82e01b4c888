/*
 * Starts crash reporting with Fabric and Crashlytics and records push events in it. The push hooks
 * check Fabric.isInitialized(), so they do nothing before init has run.
 */
package app.norvator.tv.norvator

import android.app.Application
import android.content.Context
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.RemoteMessage
import io.fabric.sdk.android.Fabric

/** Starts Fabric with Crashlytics and adds the push events to its crash context. */
object FabricInitializer {

    @JvmStatic
    fun init(application: Application) {
        Fabric.with(application, Crashlytics())
    }

    @JvmStatic
    fun onNewToken(token: String) {
        if (Fabric.isInitialized()) Crashlytics.setString("push_token", token)
    }

    @JvmStatic
    fun onMessageReceived(context: Context, remoteMessage: RemoteMessage?) {
        // Only the data's keys are logged, not their values. A null message logs "null".
        if (Fabric.isInitialized()) Crashlytics.log("push received in ${context.packageName}: ${remoteMessage?.data?.keys}")
    }
}

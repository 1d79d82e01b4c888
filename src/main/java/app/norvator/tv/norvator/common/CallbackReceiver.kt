package app.norvator.tv.norvator.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** A broadcast receiver that runs the callback for each broadcast it gets. */
class CallbackReceiver(private val callback: Runnable) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = callback.run()
}

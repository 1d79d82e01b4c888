package app.norvator.tv.norvator.providers

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Tells the open screens to reload their data from the backend. */
class DataChanges(private val context: Context) {
    var refreshes = 0
        private set

    fun refresh() {
        refreshes++
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_REFRESH))
    }

    companion object {
        const val ACTION_REFRESH = "app.norvator.tv.norvator.DATA_REFRESH"
    }
}

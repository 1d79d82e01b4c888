package util

import android.content.Context
import android.content.Intent
import android.provider.Settings

object SettingsLauncher {
    /** Opens the system's network (Wi-Fi and mobile data) settings. */
    fun openNetworkSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

package sf

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.norvator.tv.norvator.login.splash.SplashActivity
import nl.streamgroup.skylinkcz.R

/** The download notifications' icon, and what a tap on one opens: the app, with the download's id. */
class NotificationResourcesProvider {
    fun smallIcon(): Int = R.drawable.ic_stat_notification

    fun contentIntent(context: Context, downloadId: String): PendingIntent = PendingIntent.getActivity(
        context, downloadId.hashCode(),
        Intent(context, SplashActivity::class.java).putExtra(EXTRA_DOWNLOAD_ID, downloadId),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    companion object {
        const val EXTRA_DOWNLOAD_ID = "download_id"
    }
}

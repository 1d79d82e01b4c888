/*
 * Builds NotificationCompat notifications for downloads on the given channel. The ongoing progress
 * notification averages the percentages of the running downloads; the completed and failed
 * notifications cancel themselves on tap. All three go through builder, which sets alert-once so
 * that updating a notification already shown does not alert again.
 */
package xf

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.offline.Download
import nl.streamgroup.skylinkcz.R

/**
 * The download notifications (ExoPlayer's DownloadNotificationHelper needs a newer androidx.core than
 * the build can have): the progress of the running downloads, a finished or a failed one.
 */
class DownloadNotifications(context: Context, private val channelId: String) {
    /**
     * builder uses this application context; the build methods use the context passed to them only
     * to read strings.
     */
    private val context = context.applicationContext

    fun buildProgressNotification(
        context: Context, smallIcon: Int, contentIntent: PendingIntent?, message: String?,
        downloads: List<Download>, notMetRequirements: Int
    ): Notification {
        val running = downloads.filter { it.state == Download.STATE_DOWNLOADING }
        // ExoPlayer reports a negative percentDownloaded while it is unknown, so such downloads
        // are left out of the average.
        val known = running.filter { it.percentDownloaded >= 0 }
        // Example: running downloads at 20, 50 and one unknown give (20 + 50) / 2 = 35; with no
        // known percentage the bar shows 0.
        val percent = if (known.isEmpty()) 0 else known.sumOf { it.percentDownloaded.toDouble() }.div(known.size).toInt()
        val title = when {
            running.isNotEmpty() -> context.getString(R.string.dtg_downloading)
            // With nothing running, any non-zero requirements mask selects the waiting title,
            // whichever requirement is unmet.
            notMetRequirements != 0 -> context.getString(R.string.dtg_waiting_for_network)
            else -> context.getString(R.string.dtg_download_channel_name)
        }
        // The bar is indeterminate only when downloads run but none reports a percentage; ongoing
        // keeps the user from swiping the notification away.
        return builder(smallIcon, contentIntent, title, message)
            .setProgress(100, percent, running.isNotEmpty() && known.isEmpty())
            .setOngoing(true)
            .build()
    }

    fun buildDownloadCompletedNotification(context: Context, smallIcon: Int, contentIntent: PendingIntent?, message: String?): Notification =
        builder(smallIcon, contentIntent, context.getString(R.string.dtg_download_completed), message).setAutoCancel(true).build()

    fun buildDownloadFailedNotification(context: Context, smallIcon: Int, contentIntent: PendingIntent?, message: String?): Notification =
        builder(smallIcon, contentIntent, context.getString(R.string.dtg_download_failed), message).setAutoCancel(true).build()

    private fun builder(smallIcon: Int, contentIntent: PendingIntent?, title: String, message: String?) =
        NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(contentIntent)
            .setOnlyAlertOnce(true)
}

/*
 * On each download state change from the DownloadManager, posts a notification for completed or
 * failed downloads only. Its text is the request's data read as UTF-8, and a tap opens the app
 * with the download's id.
 */
package xf

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.util.Util
import sf.NotificationResourcesProvider

/** Tells the user when a download has finished or failed, in a notification of its own. */
class DownloadToGoListener(
    private val context: Context,
    private val repository: DownloadToGoRepository,
    private val resources: NotificationResourcesProvider
) : DownloadManager.Listener {

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        // The request's custom data bytes are read as UTF-8 text and shown as the notification's
        // message.
        val title = Util.fromUtf8Bytes(download.request.data)
        val intent = resources.contentIntent(context, download.request.id)
        val notification = when (download.state) {
            Download.STATE_COMPLETED -> repository.notificationHelper().buildDownloadCompletedNotification(context, resources.smallIcon(), intent, title)
            Download.STATE_FAILED -> repository.notificationHelper().buildDownloadFailedNotification(context, resources.smallIcon(), intent, title)
            else -> return
        }
        // The id comes from the download id's hash, so a later notification for the same download
        // replaces the earlier one, and two ids with equal hashes share one notification.
        NotificationManagerCompat.from(context).notify(download.request.id.hashCode(), notification)
    }
}

package tv.norvator.download_to_go.exoplayer

import ag.PauseDownloadUseCase
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.util.Util
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import nl.streamgroup.skylinkcz.R.string as DownloadStrings
import sf.DownloadComponentInitializer
import sf.DownloadFullStorageEvent
import sf.DownloadProgressEvent
import sf.NotificationResourcesProvider
import xf.DownloadToGoListener
import xf.DownloadToGoRepository

/**
 * ExoPlayer download service for offline downloads.
 */
class NorvatorDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DownloadService.DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    "dtg",
    DownloadStrings.dtg_download_channel_name,
    0
) {

    private var storageCheckLock: Boolean = true

    @Inject
    lateinit var scope: CoroutineScope

    @Inject
    lateinit var downloadToGoRepository: DownloadToGoRepository

    @Inject
    lateinit var notificationResourcesProvider: NotificationResourcesProvider

    @Inject
    lateinit var pauseDownloadUseCase: PauseDownloadUseCase

    @Inject
    lateinit var downloadFullStorageEvent: DownloadFullStorageEvent

    @Inject
    lateinit var downloadProgressEvent: DownloadProgressEvent

    override fun onCreate() {
        // We need to initialize the dependencies before the service starts
        DownloadComponentInitializer.initialize(applicationContext, this)
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun getDownloadManager(): DownloadManager {
        // Set a download listener for notifications
        val downloadManager = downloadToGoRepository.downloadManager()
        downloadManager.addListener(DownloadToGoListener(applicationContext, downloadToGoRepository, notificationResourcesProvider))
        downloadManager.maxParallelDownloads = MAX_PARALLEL_DOWNLOADS
        return downloadManager
    }

    override fun getScheduler(): Scheduler {
        return PlatformScheduler(this, JOB_ID)
    }

    override fun getForegroundNotification(downloads: List<Download>, notMetRequirements: Int): Notification {

        emitDownloadProgress(downloads)

        return downloadToGoRepository.notificationHelper()
                .buildProgressNotification(
                        this,
                        notificationResourcesProvider.smallIcon(),
                        createContentIntent(this, downloads),
                        buildDownloadDataLabel(downloads),
                        downloads,
                        notMetRequirements
                )
    }

    private fun emitDownloadProgress(currentDownloads: List<Download>) {
        // Download id to percent downloaded
        val map = HashMap<String, Int>().apply {
            currentDownloads.forEach {
                put(it.request.id, it.percentDownloaded.toInt())
            }
        }
        scope.launch {
            downloadProgressEvent.emit(map)
        }
        monitorStorage(currentDownloads)
    }

    /**
     * Checks the storage space for the current downloads on the IO dispatcher.
     *
     * Nothing is checked while a download is being removed, when the repository reports that
     * no check is needed, or while another check still holds [storageCheckLock].
     *
     * After [PauseDownloadUseCase.execute] has run, [downloadFullStorageEvent] is raised if a
     * stopped download exists and the event is not raised yet.
     *
     * @param currentDownloads The list of current download tasks.
     */
    private fun monitorStorage(currentDownloads: List<Download>) {
        // Skip while a download is being removed
        currentDownloads.any { it.state == Download.STATE_REMOVING } && return
        scope.launch(Dispatchers.IO) {
            // no need to check storage if the repository blocks it or a check is already running
            if (downloadToGoRepository.isStorageCheckBlocked() || !storageCheckLock) return@launch
            storageCheckLock = false

            pauseDownloadUseCase.execute()

            if (currentDownloads.any { it.state == Download.STATE_STOPPED } &&
                    !(downloadFullStorageEvent.getValue())
            ) {
                // limited storage space
                downloadFullStorageEvent.update(true)
            }

            storageCheckLock = true
        }
    }

    private fun buildDownloadDataLabel(currentDownloads: List<Download>) =
        StringBuilder().apply {
            currentDownloads.forEach {
                // Append a comma if not the first one
                if (!isBlank()) {
                    append(", ")
                }
                append(Util.fromUtf8Bytes(it.request.data))
            }
        }.toString()

    private fun createContentIntent(context: Context, currentDownloads: List<Download>): PendingIntent? =
        currentDownloads.firstOrNull()?.let {
            notificationResourcesProvider.contentIntent(context, it.request.id)
        }

    companion object {
        // Job id for the platform scheduler
        private const val JOB_ID = 11

        // Notification ID constants
        private const val FOREGROUND_NOTIFICATION_ID = 11

        // Maximum number of downloads that can be processed in parallel
        private const val MAX_PARALLEL_DOWNLOADS = 1
    }
}

/*
 * Holds the process-wide download repository, created on first use from the application context,
 * along with shared progress, full-storage and notification objects. initialize wires all of them
 * into a NorvatorDownloadService, and the service needs this before it uses those fields.
 */
package sf

import android.content.Context
import ag.PauseDownloadUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import xf.DownloadToGoRepository

/**
 * The download-to-go module: one repository (one ExoPlayer DownloadManager) and one set of events
 * per process, handed to the download service before it starts.
 */
object DownloadComponentInitializer {
    private var repository: DownloadToGoRepository? = null
    val progressEvent = DownloadProgressEvent()
    val fullStorageEvent = DownloadFullStorageEvent()
    val notificationResources = NotificationResourcesProvider()

    /**
     * The first caller creates the repository; later callers get that same one, whatever context
     * they pass.
     */
    fun repository(context: Context): DownloadToGoRepository =
        repository ?: DownloadToGoRepository(context.applicationContext).also { repository = it }

    fun initialize(context: Context, service: NorvatorDownloadService) {
        val repo = repository(context)
        // Each initialize gives the service a new main-thread scope whose SupervisorJob keeps one
        // failing child coroutine from cancelling the others.
        service.scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        service.downloadToGoRepository = repo
        service.notificationResourcesProvider = notificationResources
        service.pauseDownloadUseCase = PauseDownloadUseCase(repo)
        service.downloadFullStorageEvent = fullStorageEvent
        service.downloadProgressEvent = progressEvent
    }
}

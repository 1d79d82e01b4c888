package ag

import com.google.android.exoplayer2.offline.Download
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xf.DownloadToGoRepository

/**
 * Stops the downloads when the free space of the download storage falls below the reserve the
 * app keeps ([DownloadToGoRepository.minFreeBytes]); they stay stopped with [STOP_REASON_FULL_STORAGE].
 */
class PauseDownloadUseCase(private val repository: DownloadToGoRepository) {
    suspend fun execute() {
        if (repository.freeBytes() >= repository.minFreeBytes()) return
        withContext(Dispatchers.Main) {
            val manager = repository.downloadManager()
            manager.currentDownloads.filter { it.state == Download.STATE_DOWNLOADING || it.state == Download.STATE_QUEUED }
                .forEach { manager.setStopReason(it.request.id, STOP_REASON_FULL_STORAGE) }
        }
    }

    companion object {
        const val STOP_REASON_FULL_STORAGE = 1
    }
}

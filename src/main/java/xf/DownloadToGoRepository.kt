package xf

import android.content.Context
import android.net.Uri
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.providers.Api
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import java.io.File
import java.util.concurrent.Executors

/** The TV-API's download of an asset: the URL of its stream at a bitrate. */
interface DownloadApi {
    @GET("tvapi/download/{id}")
    fun download(@Header("X-Secret") secret: String?, @Path("id") id: String, @Query("bitrate") bitrate: Int): Single<DownloadUrl>
}

data class DownloadUrl(@SerializedName("url") val url: String, @SerializedName("title") val title: String?)

/**
 * Downloads to go: ExoPlayer's DownloadManager over a cache in the app's files, its notifications, and
 * the start of an asset's download (its URL from the backend, then the download service).
 */
class DownloadToGoRepository(private val context: Context) {
    private val databaseProvider by lazy { StandaloneDatabaseProvider(context) }
    val downloadDirectory: File by lazy { File(context.filesDir, "downloads") }
    private val cache by lazy { SimpleCache(downloadDirectory, NoOpCacheEvictor(), databaseProvider) }
    private val manager by lazy {
        DownloadManager(context, databaseProvider, cache, DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2))
    }
    private val helper by lazy { DownloadNotifications(context, CHANNEL_ID) }

    fun downloadManager(): DownloadManager = manager

    fun notificationHelper(): DownloadNotifications = helper

    /** Nothing is checked while the downloads are paused (nothing is written then). */
    fun isStorageCheckBlocked(): Boolean = manager.downloadsPaused

    fun freeBytes(): Long = downloadDirectory.apply { mkdirs() }.usableSpace

    /** The storage the app leaves free (a setting; 200 MB unless set). */
    fun minFreeBytes(): Long = ExApplication.getDataProvider().sharedPrefs().getLong(MIN_FREE_BYTES, 200L * 1024 * 1024)

    /** Starts the download of [asset] at [bitrate]: the backend gives its URL; the service downloads it. */
    fun startDownload(asset: ShortAsset, bitrate: Int): Single<DownloadRequest> {
        val dp = ExApplication.getDataProvider()
        return Api.create(dp.webRequest().getBaseUrl(), DownloadApi::class.java)
            .download(dp.account().secret(), asset.id, bitrate)
            .map { url ->
                DownloadRequest.Builder(asset.id, Uri.parse(url.url)).setData(Util.getUtf8Bytes(url.title ?: asset.title)).build()
                    .also { DownloadService.sendAddDownload(context, NorvatorDownloadService::class.java, it, true) }
            }
    }

    companion object {
        const val CHANNEL_ID = "dtg"
        const val MIN_FREE_BYTES = "dtg.minFreeBytes"
    }
}

package bg

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.norvator.tv.norvator.model.stream.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.providers.PagedAssetsResponse
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import dg.ActiveSession
import dg.ShortState
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import tv.broadpeak.smartlib.SmartLib
import tv.broadpeak.smartlib.session.streaming.StreamingSession
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** The backend's shorts: a page of a query's shorts, and the stream of one short. */
interface ShortsApi {
    @GET("tvapi/shorts")
    fun shorts(
        @Header("X-Secret") secret: String?,
        @Query("query") query: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): Single<PagedAssetsResponse>

    @GET("tvapi/shorts/{id}/mediaurl")
    fun mediaUrl(@Header("X-Secret") secret: String?, @Path("id") id: String): Single<MediaUrl>
}

/**
 * The shorts of a query, paged from the backend, and their playback: a player per short with the media
 * source of its stream (built by the caller for the URL a SmartLib session resolves), the streaming
 * session of the short played, the volume of all the players.
 */
class ShortsRepository(
    private val context: Context,
    private val api: ShortsApi,
    private val secret: () -> String?,
) {
    interface Callback {
        fun onPlayRequested()
        suspend fun resolveMediaSource(mediaUrl: MediaUrl, streamURL: String, streamingSession: StreamingSession): MediaSource?
    }

    /** Each page of shorts as it is loaded, in order (all of them to a late collector). */
    private val pages = MutableSharedFlow<List<ShortAsset>>(replay = Int.MAX_VALUE)
    private val players = LinkedHashMap<String, ExoPlayer>()
    private val sessions = HashMap<String, StreamingSession>()
    private var volumeEnabled = true

    fun shortAssets(): Flow<List<ShortAsset>> = pages

    /** The shorts of [query], a page at a time as the pager nears the end of the loaded ones. */
    fun loadShorts(query: String, callback: Callback): Flow<PagingData<ShortAsset>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, prefetchDistance = 1, enablePlaceholders = false, initialLoadSize = PAGE_SIZE)) {
            ShortsSource(query)
        }.flow

    private inner class ShortsSource(private val query: String) : PagingSource<Int, ShortAsset>() {
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ShortAsset> = try {
            val page = api.shorts(secret(), query, params.key ?: 0, params.loadSize).await()
            val assets = AssetsMapper.map(AssetListResponse(page.assets))
            pages.emit(assets)
            LoadResult.Page(assets, null, page.next?.toIntOrNull())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LoadResult.Error(e)
        }

        override fun getRefreshKey(state: PagingState<Int, ShortAsset>): Int? = null
    }

    /**
     * The short's stream from the backend, a player for it and, through [callback], the media source of the
     * URL a SmartLib session resolves; without a stream, the state keeps the backend's error.
     */
    suspend fun loadShortDetails(short: ShortState, position: Int, isPlayRequested: Boolean, callback: Callback): ShortState {
        short.isLoading = true
        val mediaUrl = try {
            api.mediaUrl(secret(), short.asset.id).await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            MediaUrl().apply { error = e.message.orEmpty() }
        }
        if (mediaUrl.error.isNotEmpty() || mediaUrl.url.isEmpty()) return ShortState(short.asset, position, mediaUrl = mediaUrl)
        val player = players.getOrPut(short.asset.id) {
            ExoPlayer.Builder(context).build().apply { volume = if (volumeEnabled) 1f else 0f }
        }
        val session = SmartLib.getInstance().createStreamingSession().apply { attachPlayer(player) }
        sessions.put(short.asset.id, session)?.stopStreamingSession()
        val mediaSource = callback.resolveMediaSource(mediaUrl, mediaUrl.url, session)
        if (isPlayRequested) callback.onPlayRequested()
        return ShortState(short.asset, position, player, MutableStateFlow(mediaSource), short.asset, mediaUrl, mediaUrl.url)
    }

    /** The session of the short played: the one its stream was resolved in, else a new one on its player. */
    fun createSession(playbackSource: ShortAsset, mediaUrl: MediaUrl): ActiveSession {
        val session = sessions.remove(playbackSource.id)
            ?: SmartLib.getInstance().createStreamingSession().apply { players[playbackSource.id]?.let { attachPlayer(it) } }
        return ActiveSession(playbackSource.id, session)
    }

    fun setVolumeEnabled(enabled: Boolean) {
        volumeEnabled = enabled
        players.values.forEach { it.volume = if (enabled) 1f else 0f }
    }

    fun pause() {
        players.values.forEach { it.pause() }
    }

    fun release() {
        sessions.values.forEach { it.stopStreamingSession() }
        sessions.clear()
        players.values.forEach { it.release() }
        players.clear()
    }

    companion object {
        const val PAGE_SIZE = 3
    }
}

/** The single's value, fetched on the IO scheduler and handed back on the main thread. */
private suspend fun <T : Any> Single<T>.await(): T = suspendCancellableCoroutine { cont ->
    val disposable = subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ cont.resume(it) }, { cont.resumeWithException(it) })
    cont.invokeOnCancellation { disposable.dispose() }
}

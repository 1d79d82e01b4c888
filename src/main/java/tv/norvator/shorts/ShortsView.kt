/*
 * Shows a feed of short clips in a ViewPager2, keeps one ShortState per asset id, preloads players
 * ahead of the selected page and streams the selected one through a session. bind must run first:
 * it sets the callback and adapter, registers the page listener and starts collecting assets,
 * whose emissions fill the map with running positions. Page selection, resume and adapter refresh
 * requests all go through playCurrentShort, which either resumes the active session's short or
 * stops it and opens a new one. translator and shortsRepository are lateinit and must be assigned
 * before bind or any lifecycle event.
 */
package tv.norvator.shorts

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagingData
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.model.stream.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import nl.streamgroup.skylinkcz.R.id as ShortsIds
import nl.streamgroup.skylinkcz.R.layout as ShortsLayouts
import bg.ShortsRepository
import cg.ShortsAdapter
import com.google.android.exoplayer2.source.MediaSource
import dg.ActiveSession
import dg.ShortState
import dg.ShortsComponent
import e1.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import translation.Translator
import ui.TextViewUtils
import tv.broadpeak.smartlib.session.streaming.StreamingSession
import tv.norvator.norvator_components.FontImageView

/**
 * Also a LifecycleEventObserver; bind returns this view so the caller can register it with a
 * lifecycle.
 */
class ShortsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleEventObserver {

    lateinit var translator: Translator
    lateinit var shortsRepository: ShortsRepository
    /**
     * playCurrentShort compares its asset id with the current short to decide between resuming and
     * opening a new session.
     */
    private var currentSession: ActiveSession? = null
    internal var currentCallback: Callback? = null
    internal var shortsAdapter: ShortsAdapter? = null
    /**
     * Keyed by asset id, so a repeated id replaces the older entry and takes the newer position.
     */
    private val shorts: HashMap<String, ShortState> = hashMapOf()
    private val viewPager: ViewPager2
    private val back: FontImageView
    private val volume: FontImageView
    /**
     * -1 matches no position, so before the first page selection isPlayRequested is false and no
     * player autoplays.
     */
    var currentItem = -1
    private val repoCallback = StreamingCallback(this)

    init {
        ShortsComponent.install(context.applicationContext, this)
        inflate(context, ShortsLayouts.shorts_view, this)
        TextViewUtils.setup(this)
        viewPager = findViewById(ShortsIds.shorts_view_pager)!!
        back = findViewById(ShortsIds.back_icon)!!
        volume = findViewById(ShortsIds.volume_icon)!!
    }

    /**
     * Linear scan over the values; returns null for positions not collected yet, which makes
     * loadShortAt a no-op.
     */
    private fun findShortAt(
        map: Map<String, ShortState>,
        position: Int,
    ): ShortState? = map.values.firstOrNull {
        it.position == position
    }

    private val viewPager2Listener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            currentItem = position
            // currentItem is set first so loads started below see the new page as the one to play;
            // selecting page 4 loads 4, 5 and 6.
            playCurrentShort()
            // preload the selected short and the next two
            for (i in position until (position + 3)) loadShortAt(i)
        }
    }

    private fun loadShort(short: ShortState) {
        lifecycleScope.launch {
            // Skips shorts that already have a player with a media source or whose load is in
            // flight, so repeated page selections don't reload them.
            if ((short.player != null && short.mediaSource?.value != null) ||
                short.isLoading
            ) return@launch
            // isPlayRequested is taken before the suspend; applyLoadedShort checks currentItem
            // again afterwards, so a short the user swiped away from is prepared without autoplay.
            val newShort = shortsRepository.loadShortDetails(
                short = short,
                position = short.position,
                isPlayRequested = short.position == currentItem,
                repoCallback
            )
            applyLoadedShort(newShort)
        }
    }

    private fun applyLoadedShort(newShort: ShortState) {
        val player = newShort.player
        val mediaSource = newShort.mediaSource?.value
        if (player != null && mediaSource != null) {
            player.setMediaSource(mediaSource)
            player.playWhenReady = newShort.position == currentItem
            player.prepare()
        }
        // Stores the returned state and notifies its position so the adapter re-reads it through
        // findShort.
        shorts[newShort.asset.id] = newShort
        shortsAdapter?.notifyItemChanged(newShort.position)
    }

    private fun collectShorts(flow: Flow<PagingData<ShortAsset>>) {
        lifecycleScope.launch {
            shortsRepository.shortAssets().collect {
                // start is true only when the map was empty before this emission, so only then are
                // the first PRE_ROLL_COUNT items preloaded.
                val start = shorts.isEmpty()
                // Offsets positions by the current map size: a first emission of 5 assets gives
                // positions 0 to 4, a following one of 3 gives 5 to 7.
                val accountIndex = shorts.size
                shorts.putAll(
                    it.mapIndexed { index, asset ->
                        val short = ShortState(asset, position = index + accountIndex)
                        // load player and media source for the first X items
                        if (start && index < PRE_ROLL_COUNT) loadShort(short)
                        asset.id to short
                    }
                )
            }
        }
        // The flow passed in is handed to PagingCollector in its own coroutine.
        lifecycleScope.launch(block = PagingCollector(flow, this))
    }

    fun loadShortAt(position: Int) {
        findShortAt(shorts, position)?.let { loadShort(it) }
    }

    private fun toggleVolume() {
        // The current icon code decides the new state; the adapter is muted exactly when enable is
        // false.
        val enable = volume.iconCode == "e94f"
        shortsAdapter?.setMuted(!enable)
        shortsRepository.setVolumeEnabled(enable)
        volume.drawFontIcon(
            if (!enable) "e94f" else "e94e"
        )
    }

    private fun playCurrentShort() {
        val currentShort = findShortAt(shorts, currentItem) ?: return
        // Same asset as the active session: resume the existing player with no new session.
        if (currentSession?.assetId() == currentShort.asset.id) {
            currentShort.player?.play()
        } else {
            // The old session is stopped before a new one replaces it.
            currentSession?.streamingSession()?.stopStreamingSession()
            val playbackSource = currentShort.playbackSource
            val mediaUrl = currentShort.mediaUrl
            if (playbackSource != null && mediaUrl != null) {
                currentSession =
                    shortsRepository.createSession(playbackSource, mediaUrl)
                lifecycleScope.launch(Dispatchers.Main) {
                    val session = currentSession?.streamingSession() ?: return@launch
                    val url = withContext(Dispatchers.IO) {
                        // URL resolution runs on IO, and a null streamUrl is passed as an empty
                        // string.
                        resolveStreamUrl(session, currentShort.streamUrl.orEmpty())
                    } ?: return@launch
                    val source = currentCallback?.resolveMediaSource(mediaUrl, url, session)
                        ?: return@launch
                    currentShort.player?.let { player ->
                        player.setMediaSource(source)
                        player.prepare()
                    }
                }
            }
            // play is called at once; the coroutine above prepares the player later once the
            // source resolves.
            currentShort.player?.play()
        }
    }

    private fun resolveStreamUrl(
        streamingSession: StreamingSession,
        currentURL: String,
    ): String? = streamingSession.getURL(currentURL).let {
        // An error result stops the session on IO and returns null, ending playCurrentShort's
        // coroutine; otherwise the returned url is used, falling back to currentURL when none is
        // given.
        if (it?.isError == true) {
            lifecycleScope.launch(Dispatchers.IO) {
                streamingSession.stopStreamingSession()
            }
            null
        } else {
            it?.url ?: currentURL
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_PAUSE -> {
                shortsRepository.pause()
            }

            Lifecycle.Event.ON_DESTROY -> {
                shortsRepository.release()
            }

            // After a pause the session still matches the current asset, so playCurrentShort only
            // resumes the player.
            Lifecycle.Event.ON_RESUME -> {
                playCurrentShort()
            }

            else -> Unit
        }
    }

    /**
     * Disables the host callback, stops the active session and releases the repository's
     * resources.
     */
    fun release() {
        currentCallback?.setEnabledState(false)
        currentSession?.streamingSession()?.stopStreamingSession()
        shortsRepository.release()
    }

    /**
     * Lets the adapter look up states by asset id and ask for playback of the current page to be
     * re-evaluated.
     */
    val adapterCallback = object : ShortsAdapter.AdapterCallback {
        override fun findShort(assetId: String) = shorts[assetId]
        override fun refreshCurrent() {
            playCurrentShort()
        }
    }

    /**
     * Registers the page listener before setting the adapter.
     */
    fun bind(query: String, callback: Callback): LifecycleObserver {
        currentCallback = callback
        shortsAdapter = ShortsAdapter(adapterCallback)
        viewPager.registerOnPageChangeCallback(viewPager2Listener)
        viewPager.adapter = shortsAdapter
        collectShorts(shortsRepository.loadShorts(query, repoCallback))
        back.setOnClickListener { callback.onPlayRequested() }
        volume.setOnClickListener { toggleVolume() }
        callback.setEnabledState(true)
        return this
    }

    interface Callback {
        /**
         * Called from a coroutine on the main dispatcher; its result becomes the current short's
         * media source.
         */
        suspend fun resolveMediaSource(
            mediaUrl: MediaUrl,
            streamURL: String,
            streamingSession: StreamingSession,
        ): MediaSource

        fun onPlayRequested()
        fun setEnabledState(enabled: Boolean)
    }

    companion object {
        /**
         * Preloaded on the first emission only, at indices 0 and 1.
         */
        private const val PRE_ROLL_COUNT = 2 // number of shorts to preload
    }
}

package app.norvator.tv.norvator.playback

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.details2.views.TitleContainerViewImp
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.stream.MediaUrl
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.playback.exo2.ExoPlayer2Factory
import app.norvator.tv.norvator.player.player_controller.mapPlayerErrors
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import nl.streamgroup.skylinkcz.R
import tv.norvator.htmlapp.SmartLibManager

/**
 * The player screen: plays what its intent names ([PlaybackIntents]: a channel live, a programme as a replay,
 * a VOD) from the stream URL the backend gives, keeps the stream session alive with heartbeats at the
 * interval each reply gives, and shows the details of what plays below the player.
 */
class PlayerDetailsActivity : BaseActivity() {

    private val dp = ExApplication.getDataProvider()
    private val repository = PlayerRepository(dp)
    private val disposables = CompositeDisposable()
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var factory: ExoPlayer2Factory

    /** The player once the stream URL came, null before and after. */
    var built: ExoPlayer2Factory.BuildResult? = null
        private set
    var channel: Channel? = null
        private set
    var program: Program? = null
        private set
    var vod: Vod? = null
        private set
    lateinit var surface: SurfaceView
        private set
    lateinit var playerFrame: FrameLayout
        private set
    lateinit var errorView: TextView
        private set
    lateinit var details: LinearLayout
        private set
    lateinit var titleView: TitleContainerViewImp
        private set

    override fun getPageName(): String = "player"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channel = intent.getSerializableExtra(PlaybackIntents.EXTRA_CHANNEL) as Channel?
        program = intent.getSerializableExtra(PlaybackIntents.EXTRA_PROGRAM) as Program?
        vod = intent.getSerializableExtra(PlaybackIntents.EXTRA_VOD) as Vod?
        if (channel == null && vod == null) {
            handleMissingContent()
            return
        }
        setupContent(title(), createContent())
        factory = ExoPlayer2Factory(this, handler) { _, _, _ -> }
        showDetails()
        load()
    }

    private fun title(): String = program?.title ?: vod?.title ?: channel!!.title

    private fun createContent(): View {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        playerFrame = FrameLayout(this)
        playerFrame.setBackgroundColor(0xFF000000.toInt())
        surface = SurfaceView(this)
        playerFrame.addView(surface, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        root.addView(playerFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.playerHeight)))
        errorView = TextView(this)
        errorView.visibility = View.GONE
        root.addView(errorView)
        details = LinearLayout(this)
        details.orientation = LinearLayout.VERTICAL
        titleView = TitleContainerViewImp(this)
        details.addView(titleView)
        val scroll = ScrollView(this)
        scroll.addView(details)
        root.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    private fun showDetails() {
        val color = resources.getColor(R.color.playerTextIconsColor)
        titleView.setTitle(title(), color, 0)
        if (program != null || vod != null) titleView.setSubtitle(program?.let { channel!!.title } ?: vod!!.ownerId, color)
    }

    /** Asks the backend for the stream of what the intent names. */
    private fun load() {
        disposables.add(repository.mediaUrl(channel?.langStationId, program?.locId, vod?.id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it.error.isNotEmpty()) showError(it.error) else play(it) },
                { showError(getString(R.string.player_stream_unavailable)) }))
    }

    private fun play(mediaUrl: MediaUrl) {
        val result = factory.build(SmartLibManager.SmartLibMetadata(mediaUrl.url))
        built = result
        result.player.setVideoSurfaceView(surface)
        result.player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                val mapped = mapPlayerErrors(error)
                showError(getString(R.string.player_error, mapped.errorCode, mapped.messageCode))
            }
        })
        val drm = mediaUrl.drm.takeIf { it.type.isNotEmpty() }?.let { ExoPlayer2Factory.DrmInfo(it.type, it.licenseUrl, null) }
        result.player.setMediaSource(factory.buildMediaSource(result, mediaUrl.url, mediaUrl.videoType, drm))
        result.player.prepare()
        result.player.playWhenReady = true
        beat(null)
    }

    /** What the heartbeats name: the channel or the VOD. */
    private fun heartbeatContent(): Pair<String, String> =
        vod?.let { "vod" to it.id.toString() } ?: ("channel" to channel!!.langStationId.toString())

    /** Sends a heartbeat; the next one goes out when the reply says. A refused beat ends the stream session. */
    private fun beat(token: String?) {
        disposables.add(repository.heartbeat(heartbeatContent(), token)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply -> handler.postDelayed({ beat(reply.heartbeatToken) }, reply.nextAfter * 1000L) },
                { stopPlayer(); showError(getString(R.string.player_session_ended)) }))
    }

    private fun showError(message: String) {
        errorView.text = message
        errorView.visibility = View.VISIBLE
    }

    private fun stopPlayer() {
        built?.let { factory.release(it) }
        built = null
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        disposables.clear()
        if (::factory.isInitialized) stopPlayer()
        super.onDestroy()
    }
}

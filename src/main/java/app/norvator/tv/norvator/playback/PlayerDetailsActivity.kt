/*
 * Plays one channel, programme or VOD on a screen built entirely in code, with a fixed-height
 * player frame on top and scrolling details below. onCreate reads the intent extras, builds the
 * views, sets up the toolbar, banner and details blocks, and calls load(), which asks the
 * repository for a stream URL; play() then builds the ExoPlayer, attaches its listeners, starts
 * the heartbeat chain and, for a VOD, side-loads subtitles. Player events drive the rest: track
 * changes fill the track picker, the playing state feeds the replays block, and the end of a VOD
 * or replay opens the suggestions with a countdown. Every subscription goes into one
 * CompositeDisposable, and every delayed step runs on one main-thread Handler; onDestroy clears
 * both and releases the player.
 */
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
import app.norvator.tv.norvator.details2.replays.ReplaysView
import app.norvator.tv.norvator.details2.now_on_tv.NowOnTvView
import app.norvator.tv.norvator.ds.models.BrandingSettings
import app.norvator.tv.norvator.model.BrandingColor
import app.norvator.tv.norvator.pvr.NpvrManager
import app.norvator.tv.norvator.pvr.PvrReceiverFilters
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import app.norvator.tv.norvator.details2.views.TitleContainerViewImp
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import android.content.Intent
import io.reactivex.subjects.PublishSubject
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack
import app.norvator.tv.norvator.openx.PlayerBannerContract
import app.norvator.tv.norvator.openx.PlayerBannerView
import app.norvator.tv.norvator.player.ui.AudioTextTrackSelectionView
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.stream.MediaUrl
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.playback.exo2.ExoPlayer2Factory
import app.norvator.tv.norvator.playback.cast.CastState
import com.google.android.gms.cast.framework.CastContext
import app.norvator.tv.norvator.playback.subtitles.SubtitleView
import app.norvator.tv.norvator.player.ui.controls.PlayerToolbarView
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import app.norvator.tv.norvator.ds.constants.BroadcastActions
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonArray
import d3.ControlItemsCallback
import app.norvator.tv.norvator.playback.suggestions.SuggestionCallback
import app.norvator.tv.norvator.playback.suggestions.SuggestionsView
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.norvator.tv.norvator.player.player_controller.mapPlayerErrors
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import android.content.res.Configuration
import android.view.Gravity
import android.widget.Button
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

    /**
     * Every backend call here goes through this provider or through the repository built on it
     * below (stream URL, subtitles, suggestions, heartbeats).
     */
    private val dp = ExApplication.getDataProvider()
    private val repository = PlayerRepository(dp)
    /**
     * Each Rx subscription of the screen is added here, so onDestroy can cancel any reply still in
     * flight before it touches released views.
     */
    private val disposables = CompositeDisposable()
    /**
     * This main-looper handler runs the heartbeat delays and the countdown ticks, and it is also
     * given to the player factory; onDestroy drops all its pending callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This is only assigned in onCreate after the content check, so the missing-content path
     * leaves it unset, which is why onDestroy tests isInitialized.
     */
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
    /**
     * The lateinit views below are all created in createContent, which onCreate runs before any
     * other method reads them.
     */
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
    lateinit var signal: BarSignalIndicator
        private set
    lateinit var subtitleView: SubtitleView
        private set
    lateinit var suggestions: SuggestionsView
        private set
    lateinit var toolbarView: PlayerToolbarView
        private set
    /** Whether the live channel is among the user's favourites. */
    var isFavourite = false
        private set
    lateinit var banner: PlayerBannerView
        private set
    lateinit var trackPicker: AudioTextTrackSelectionView
        private set
    lateinit var tracksButton: Button
        private set
    /** The "now on TV" block (for a channel or its programme), null for a VOD. */
    var nowOnTvView: NowOnTvView? = null
        private set
    /**
     * This is created only when the "now on TV" block exists, which is only for a channel; the
     * receiver does nothing while it is null.
     */
    private var npvrManager: NpvrManager? = null
    /** The recordings changed: the "now on TV" block marks its programme again. */
    private val recordingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val manager = npvrManager ?: return
            // The recordings are fetched off the main thread and handed to the block on it; any
            // error is ignored and the block keeps its marks.
            disposables.add(manager.getRecordings().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ nowOnTvView?.showRecordings(it) }, { }))
        }
    }
    /** The replays block (for a channel or its programme), null for a VOD. */
    var replaysView: ReplaysView? = null
        private set
    /** Whether the player plays (for the replays block's mark). */
    private val playing = PublishSubject.create<Boolean>()
    /** The tracks the picker lists, by their picker ids ("group:track"). */
    private var trackGroups: List<Tracks.Group> = emptyList()

    override fun getPageName(): String = "player"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A programme is only read together with a channel: the check below needs a channel or a
        // VOD, so a programme without a channel counts as missing content.
        channel = intent.getSerializableExtra(PlaybackIntents.EXTRA_CHANNEL) as Channel?
        program = intent.getSerializableExtra(PlaybackIntents.EXTRA_PROGRAM) as Program?
        vod = intent.getSerializableExtra(PlaybackIntents.EXTRA_VOD) as Vod?
        if (channel == null && vod == null) {
            // With neither extra there is nothing to play, and onCreate returns before any view,
            // the factory or the player exists.
            handleMissingContent()
            return
        }
        // The view tree must exist first, because showDetails, setupToolbar and showBanner write
        // straight into its views.
        setupContent(title(), createContent())
        // The factory reports bandwidth estimates, which become signal bars; for example,
        // 4_000_000 bit/s gives level 2 of the 4 bars.
        factory = ExoPlayer2Factory(this, handler) { _, _, bitrate -> signal.updateBars(signalLevel(bitrate), SIGNAL_BARS) }
        showDetails()
        setupToolbar()
        showBanner()
        // The block exists only for a channel (see createContent), so the channel!! dereferences
        // in this branch hold.
        nowOnTvView?.let { now ->
            npvrManager = NpvrManager.create(dp, this)
            val text = resources.getColor(R.color.detailsTextColor)
            // The description colour is the same plain details text colour in both of its states.
            now.bind(channel!!, npvrManager!!, playNext, BrandingSettings().apply { ellipsizeDescColor = BrandingColor(text, text) })
            LocalBroadcastManager.getInstance(this).registerReceiver(recordingsReceiver, IntentFilter(PvrReceiverFilters.RECORDINGS_CHANGED))
        }
        // bound once attached (its list is set up then); a live channel has no replay playing
        replaysView?.let { replays ->
            replays.post { replays.bindProgram(program ?: Program(), channel!!, playNext, playing) }
        }
        load()
    }

    /**
     * The title is taken from the programme first, then from the VOD, then from the channel;
     * onCreate has already returned when both channel and VOD are null.
     */
    private fun title(): String = program?.title ?: vod?.title ?: channel!!.title

    /**
     * The overlays are added in z-order, so views added later draw on top: surface, subtitles,
     * signal, toolbar, tracks button, banner, suggestions, and finally the track picker.
     */
    private fun createContent(): View {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        playerFrame = FrameLayout(this)
        // The value is opaque black in ARGB; it is written as a Long and converted because
        // 0xFF000000 exceeds Int's range.
        playerFrame.setBackgroundColor(0xFF000000.toInt())
        surface = SurfaceView(this)
        playerFrame.addView(surface, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        subtitleView = SubtitleView(this)
        // Subtitles follow the player's position, which reads as 0 while no player is built or
        // after it is released.
        subtitleView.setTimerCallback { built?.player?.currentPosition ?: 0L }
        playerFrame.addView(subtitleView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        signal = BarSignalIndicator(this)
        signal.updateBars(0, SIGNAL_BARS)
        playerFrame.addView(signal, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        toolbarView = PlayerToolbarView(this)
        playerFrame.addView(toolbarView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        tracksButton = Button(this)
        tracksButton.setText(R.string.player_tracks)
        // The button stays hidden until showTracks finds at least one audio or subtitle track.
        tracksButton.visibility = View.GONE
        tracksButton.setOnClickListener { trackPicker.show() }
        playerFrame.addView(tracksButton, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        banner = PlayerBannerView(this)
        playerFrame.addView(banner, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        suggestions = SuggestionsView(this)
        suggestions.visibility = View.GONE
        playerFrame.addView(suggestions, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        trackPicker = AudioTextTrackSelectionView(this)
        // The picker's choice is observed with the activity as lifecycle owner, so no choice
        // arrives after the screen is destroyed.
        trackPicker.onSelectedLiveData.observe(this) { selectTrack(it) }
        playerFrame.addView(trackPicker, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        root.addView(playerFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.playerHeight)))
        errorView = TextView(this)
        errorView.visibility = View.GONE
        root.addView(errorView)
        details = LinearLayout(this)
        details.orientation = LinearLayout.VERTICAL
        titleView = TitleContainerViewImp(this)
        details.addView(titleView)
        // Only a channel or its programme gets these two blocks; for a VOD both fields stay null.
        if (channel != null) {
            nowOnTvView = NowOnTvView(this)
            details.addView(nowOnTvView)
            replaysView = ReplaysView(this)
            details.addView(replaysView)
        }
        val scroll = ScrollView(this)
        scroll.addView(details)
        // A height of 0 with weight 1 lets the scrolling details take whatever height is left
        // under the player and the error text.
        root.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    private fun showDetails() {
        val color = resources.getColor(R.color.detailsTextColor)
        titleView.setTitle(title(), color, 0)
        // A programme shows its channel's title as subtitle and a VOD shows its ownerId; a live
        // channel shows no subtitle.
        if (program != null || vod != null) titleView.setSubtitle(program?.let { channel!!.title } ?: vod!!.ownerId, color)
    }

    /** The toolbar over the picture: the title of what plays, back, and the favourite toggle for a live channel. */
    private fun setupToolbar() {
        // The initial state is taken from the channel, so it is false for a VOD.
        isFavourite = channel?.favourite == true
        toolbarView.setControlItemsCallback(object : ControlItemsCallback {
            override fun onBack() = finish()

            override fun onPip() {
                // Picture-in-picture needs API 26; on older systems the item does nothing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    enterPictureInPictureMode(android.app.PictureInPictureParams.Builder().build())
                }
            }

            override fun onFav() = toggleFavourite()

            override fun onBookmark() = Unit   // the item is hidden: the backend keeps no bookmarks

            override fun onCast() = Unit   // the item is hidden: no cast devices (CastContext)
        })
        toolbarView.bindData(PlayerDataModel(playingAsset(), null, false, isFavourite))
        toolbarView.toolbar.inflateMenu(R.menu.player_menu)
        toolbarView.setupMenu(toolbarView.toolbar.menu, false, false, isFavourite)
        toolbarView.toolbar.menu.findItem(R.id.menu_bookmark).isVisible = false
        // the cast framework's state (NO_DEVICES_AVAILABLE 1, NOT_CONNECTED, CONNECTING, CONNECTED) in CastState's order
        val castState = CastState.values()[CastContext.getSharedInstance(this).castState - 1]
        toolbarView.setCastIcon(castState)
        toolbarView.setCastItemVisible(castState != CastState.STATE_UNAVAILABLE)
        toolbarView.toolbar.setOnMenuItemClickListener { toolbarView.handleMenuItemClick(it) }
    }

    /** What plays as a TV-API asset (the toolbar's model): the channel live, the programme, or the VOD. */
    private fun playingAsset(): ShortAsset {
        // A JSON object shaped like a TV API asset reply is run through the same mapper as backend
        // assets, with empty images and overlays.
        val json = JsonObject()
        val params = JsonObject()
        json.addProperty("title", title())
        json.add("images", JsonArray())
        json.add("overlays", JsonArray())
        when {
            // A VOD takes precedence over a programme, and a programme over the plain channel; for
            // example, VOD id 42 becomes "v42", which PlaybackIntents.forVod(ShortVod) strips back
            // to 42.
            vod != null -> {
                json.addProperty("type", "VOD")
                json.addProperty("id", "v" + vod!!.id)
                params.addProperty("owner", vod!!.ownerId)
            }
            program != null -> {
                json.addProperty("type", "EPG")
                json.addProperty("id", program!!.locId)
                // Epoch milliseconds become ISO-8601 instants; for example, 0 becomes
                // "1970-01-01T00:00:00Z".
                params.addProperty("start", java.time.Instant.ofEpochMilli(program!!.startTime).toString())
                params.addProperty("end", java.time.Instant.ofEpochMilli(program!!.endTime).toString())
                params.addProperty("channelId", channel!!.langStationId.toString())
                params.addProperty("channelTitle", channel!!.title)
            }
            else -> {
                json.addProperty("type", "CHANNEL")
                json.addProperty("id", channel!!.langStationId.toString())
                params.addProperty("lcn", channel!!.number)
            }
        }
        json.add("params", params)
        return AssetsMapper.mapShortAsset(Gson().fromJson(json, ShortAssetResponse::class.java))
    }

    /** Adds the live channel to the user's favourites or removes it; the guide screens reload theirs. */
    private fun toggleFavourite() {
        // Only a channel can be a favourite; on a VOD screen this does nothing.
        val channel = channel ?: return
        // The opposite of the current state is requested, and the reply lists the favourite
        // channels' names.
        disposables.add(dp.channels().setFavourite(channel, !isFavourite)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ names ->
                isFavourite = names.contains(channel.title)
                channel.favourite = isFavourite
                toolbarView.setFavIcon(isFavourite)
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(BroadcastActions.FAVOURITES_CHANGED))
            }, { showError(getString(R.string.player_favourite_failed)) }))
    }

    /** Plays what a details block picked in a new player screen, in place of this one. */
    private val playNext = object : ResultListener<Intent> {
        override fun give(model: Intent) {
            // The new player is started first and then this one finishes, so going back does not
            // return to the old stream.
            startActivity(model)
            finish()
        }
    }

    /** The player's ad zone's banner (targeted at the channel), shown in landscape when the config has the zone. */
    private fun showBanner() {
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // The zone depends on the current orientation, and a missing zone hides the banner.
        val zone = dp.config().adZone(AdType(AdType.TV).getParameter(landscape))
        banner.setPresenter(object : PlayerBannerContract.Presenter {
            override val isVisibleInLandscape = zone != null
        })
        banner.setVisibleInLandscape(zone != null)
        if (zone != null) {
            // The URL is built by hand on the same delivery endpoint that BannerView.OpenXDelivery
            // uses, with no cache-buster; for example, zone 7 and channel "News" give
            // "www/delivery/avw.php?zoneid=7&source=news".
            banner.setImageUrl(dp.webRequest().baseUrl + "www/delivery/avw.php?zoneid=" + zone +
                (channel?.let { "&source=" + it.title.lowercase() } ?: ""))
        }
    }

    /** Asks the backend for the stream of what the intent names. */
    private fun load() {
        // Ids of what is absent are passed as null. A reply carrying a non-empty error is shown
        // instead of playing, and a failed call shows the generic message.
        disposables.add(repository.mediaUrl(channel?.langStationId, program?.locId, vod?.id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it.error.isNotEmpty()) showError(it.error) else play(it) },
                { showError(getString(R.string.player_stream_unavailable)) }))
    }

    private fun play(mediaUrl: MediaUrl) {
        val result = factory.build(SmartLibManager.SmartLibMetadata(mediaUrl.url))
        // The player is kept in this field so the subtitle timer, the track picker, stopPlayer and
        // onDestroy can reach it.
        built = result
        result.player.setVideoSurfaceView(surface)
        result.player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                val mapped = mapPlayerErrors(error)
                // The playback error is mapped to an error code and a message code, which are
                // formatted into the shown text.
                showError(getString(R.string.player_error, mapped.errorCode, mapped.messageCode))
            }

            override fun onTracksChanged(tracks: Tracks) = showTracks(tracks)

            override fun onIsPlayingChanged(isPlaying: Boolean) = playing.onNext(isPlaying)

            override fun onPlaybackStateChanged(state: Int) {
                // Only a VOD or a replay leads to suggestions; a live channel that ends shows
                // none.
                if (state == Player.STATE_ENDED && (vod != null || program != null)) suggestNext()
            }
        })
        // DRM is configured only when the stream names a DRM type; an empty type plays the stream
        // in the clear.
        val drm = mediaUrl.drm.takeIf { it.type.isNotEmpty() }?.let { ExoPlayer2Factory.DrmInfo(it.type, it.licenseUrl, null) }
        result.player.setMediaSource(factory.buildMediaSource(result, mediaUrl.url, mediaUrl.videoType, drm))
        result.player.prepare()
        // Playback then starts on its own as soon as the preparation completes.
        result.player.playWhenReady = true
        // The first heartbeat carries no token; each later one carries the token of the previous
        // reply.
        beat(null)
        // Only a VOD side-loads subtitles; a channel or a replay relies on the stream's own
        // tracks.
        vod?.let { loadSubtitles(it) }
    }

    /** A VOD's side-loaded subtitles, shown over the picture at the player's position. */
    private fun loadSubtitles(vod: Vod) {
        disposables.add(repository.subtitles(vod.id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ subtitleView.setPlayerSubtitles(it) }, { }))
    }

    /** Lists the stream's audio and subtitle tracks in the picker. */
    private fun showTracks(tracks: Tracks) {
        // The groups are kept so that selectTrack can map the picker's ids back; the ids index
        // into this exact list.
        trackGroups = tracks.groups
        val list = ArrayList<ShortMediaTrack>()
        val active = ArrayList<String>()
        // Groups of other types, such as video, are skipped but still count in g, so an id keeps
        // its group's position; for example, the 2nd track of the 3rd group is "2:1".
        tracks.groups.forEachIndexed { g, group ->
            val type = when (group.type) {
                C.TRACK_TYPE_AUDIO -> ShortMediaTrack.MediaTrackType.AUDIO
                C.TRACK_TYPE_TEXT -> ShortMediaTrack.MediaTrackType.TEXT
                else -> return@forEachIndexed
            }
            for (i in 0 until group.length) {
                list.add(ShortMediaTrack("$g:$i", type, group.getTrackFormat(i).language))
                if (group.isTrackSelected(i)) active.add("$g:$i")
            }
        }
        trackPicker.setMediaTracks(list)
        trackPicker.setActiveTracks(active)
        tracksButton.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Applies the picker's choice to the track selector: that track of its type, or (null) no subtitles. */
    private fun selectTrack(track: ShortMediaTrack?) {
        // Before a player is built, or after it is released, a choice is ignored.
        val result = built ?: return
        val parameters = result.trackSelector.buildUponParameters()
        if (track == null) {
            // Choosing no track turns subtitles off by disabling the whole text type.
            parameters.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        } else {
            // The id is split back into indexes; for example, "2:1" gives group 2 and track 1.
            val (g, i) = track.id.split(":").map { it.toInt() }
            val group = trackGroups[g]
            // The type is enabled again in case subtitles were turned off earlier, and the
            // override forces track i of that group.
            parameters.setTrackTypeDisabled(group.type, false)
                .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
        }
        result.trackSelector.setParameters(parameters)
    }

    /** At the end of a VOD or a replay: what the backend suggests next, the first playing after a countdown. */
    private fun suggestNext() {
        // This uses the same ids as load(), so the backend suggests what follows the asset that
        // just ended.
        disposables.add(repository.next(channel?.langStationId, program?.locId, vod?.id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ next ->
                val first = next.assets.firstOrNull() ?: return@subscribe
                suggestions.bind(next, object : SuggestionCallback {
                    override fun onPosterClick(asset: ShortAsset) = playSuggested(asset)

                    override fun onBack() {
                        // Stopping the countdown before finishing makes sure no pending tick can
                        // start a new player afterwards.
                        countDown(null, first)
                        finish()
                    }
                })
                suggestions.visibility = View.VISIBLE
                // The countdown starts at COUNTDOWN_SECONDS, and the first suggestion plays when
                // it reaches 0.
                countDown(COUNTDOWN_SECONDS, first)
            }, { }))
    }

    /** Shows [seconds] left (null: stops); at 0 plays [first]. */
    private fun countDown(seconds: Int?, first: ShortAsset) {
        suggestions.setCounter(seconds)
        // Removing the pending tick first keeps at most one tick queued; for example, 10 steps
        // down once per second to 0, about 10 s later.
        handler.removeCallbacks(tick)
        if (seconds == 0) playSuggested(first)
        else if (seconds != null) {
            // Each tick schedules the next one with one second less, capturing the same first
            // asset.
            tick = Runnable { countDown(seconds - 1, first) }
            handler.postDelayed(tick, 1000)
        }
    }

    /**
     * The pending tick is kept in this field so removeCallbacks can cancel exactly the runnable
     * that is queued.
     */
    private var tick = Runnable { }

    /** Plays a suggested VOD or replay in a new player screen. */
    private fun playSuggested(asset: ShortAsset) {
        // Any running countdown is cancelled before leaving, so a later tick cannot start a second
        // player.
        handler.removeCallbacks(tick)
        val json = JsonObject()
        json.addProperty("title", asset.title)
        val next = when (asset) {
            is ShortVod -> PlaybackIntents.forVod(this, asset)
            is PastAsset -> PlaybackIntents.createPlaybackIntent(this, Gson().fromJson(json.apply {
                addProperty("locId", asset.id)
                addProperty("startTime", asset.startTime)
                addProperty("endTime", asset.endTime)
                addProperty("stationId", channel!!.langStationId)
            }, Program::class.java), channel!!, true)
            else -> return
        }
        // Suggestions replace this screen the same way the details blocks do.
        playNext.give(next)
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
        // The error text sits below the player frame and stays visible once it is shown.
        errorView.visibility = View.VISIBLE
    }

    private fun stopPlayer() {
        // The player is released through the factory, and the field is cleared so the other paths
        // see that there is no player.
        built?.let { factory.release(it) }
        built = null
    }

    companion object {
        /**
         * The indicator has 4 bars, and signalLevel's result runs from 0 to 3.
         */
        private const val SIGNAL_BARS = 4
        const val COUNTDOWN_SECONDS = 10

        /** The signal level (bars lit less one) for the bandwidth estimate: 1.5, 3 and 6 Mbit/s light the 2nd to 4th bar. */
        @JvmStatic
        fun signalLevel(bitrate: Long): Int = when {
            // For example, 4_500_000 gives 2 (the third bar lit) and 1_000_000 gives 0.
            bitrate >= 6_000_000 -> 3
            bitrate >= 3_000_000 -> 2
            bitrate >= 1_500_000 -> 1
            else -> 0
        }
    }

    override fun onDestroy() {
        // The receiver is unregistered, pending heartbeats and countdown ticks are dropped, and
        // in-flight calls are cancelled before the player is released.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recordingsReceiver)
        handler.removeCallbacksAndMessages(null)
        disposables.clear()
        // The factory is unset when onCreate returned early for missing content.
        if (::factory.isInitialized) stopPlayer()
        super.onDestroy()
    }
}

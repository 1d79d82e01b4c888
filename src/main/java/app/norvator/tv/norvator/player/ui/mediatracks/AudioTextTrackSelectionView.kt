/*
 * Shows a fading overlay panel where the user picks audio and subtitle tracks and reports those
 * choices through two observable flows. updateMediaTracks supplies the track list and the optional
 * caption-settings callback, and setActiveTracks marks which of those tracks are selected. The
 * adapter calls back into onTrackSelected or onCaptionsOptionClicked. Selections are kept in
 * activeMediaTracks, with one entry per track type, and that map is pushed to the adapter as a
 * flat list. The panel starts hidden and is shown with show(); it closes from the close icon or a
 * tap on its own background.
 */
package app.norvator.tv.norvator.player.ui.mediatracks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.CaptioningManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.playback.exo2.TrackNameProvider
import decoration.SelectiveItemDecoration
import extensions.getLifecycleScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.h_2
import kotlinx.coroutines.launch
import nl.streamgroup.skylinkcz.R
import tracks.MediaTrack
import trackselection.HeaderViewHolder
import trackselection.TrackListAdapter
import trackselection.TrackListItem
import trackselection.TrackViewHolder
import translation.Translator
import tv.norvator.norvator_components.FontImageView

class AudioTextTrackSelectionView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : ConstraintLayout(context, attributeSet), TrackListAdapter.Listener {

    /**
     * The four view references are bound in init right after inflation, so they must not be
     * touched before the constructor finishes.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: ConstraintLayout
    private lateinit var toolbarTitle: TextView
    private lateinit var closeButton: FontImageView
    private var audioTextTrackSelectionViewAdapter: TrackListAdapter? = null
    private val trackNameProvider: TrackNameProvider = TrackNameProvider(resources, false)
    /**
     * Holds the ids of the active tracks. Only onTrackSelected writes it, so setActiveTracks
     * leaves it unchanged.
     */
    private val _activeTracksFlow = MutableStateFlow<List<String>>(emptyList())
    val activeTracksFlow: h_2<List<String>> = _activeTracksFlow

    /**
     * Starts with an INIT-typed track that has an empty id, so collectors see a non-null value
     * before any real selection.
     */
    private val _onSelectedFlow = MutableStateFlow<MediaTrack?>(
        MediaTrack("", null, null, MediaTrack.TrackType.INIT, null)
    )
    val onSelectedFlow: h_2<MediaTrack?> = _onSelectedFlow

    private var mediaTracks = listOf<MediaTrack>()
    /**
     * Keyed by track type, so choosing a new track of a type replaces the previous one of that
     * type.
     */
    private var activeMediaTracks = hashMapOf<MediaTrack.TrackType, MediaTrack?>()

    interface CaptionSettingsListener {
        fun onCaptionSettingsClicked()
    }

    private var callback: CaptionSettingsListener? = null

    init {
        // Injection has to run before setupRecyclerView, because that method reads the lateinit
        // translator.
        ExApplication.appComponent().inject(this)
        background = ColorDrawable(ContextCompat.getColor(context, R.color.backgroundAudioSelector))
        inflate(context, R.layout.media_track_selection_view, this)
        // Starting hidden at zero alpha lets the first show() fade in from fully transparent.
        visibility = View.GONE
        alpha = 0f
        closeButton = findViewById(R.id.toolbar_icon)
        recyclerView = findViewById(R.id.recycler_view)
        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbar = findViewById(R.id.toolbar)
        closeButton.setOnClickListener {
            setPanelVisible(false)
        }
        // A tap that reaches the root layout itself, rather than a child, closes the panel.
        setOnClickListener {
            setPanelVisible(false)
        }
        setupRecyclerView()
    }

    private fun createCaptionsOption(): TrackListItem.CaptionsOption? {
        val captioningManager = context.getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager
        // The captions row is offered only when system captioning is enabled and a
        // caption-settings callback has been supplied; otherwise the adapter receives null.
        if (captioningManager?.isEnabled == true && callback != null) {
            return TrackListItem.CaptionsOption(
                bodyText = translator.translate("sg.ui.captions.enabled"),
                buttonText = translator.translate("sg.ui.action.caption_settings")
            )
        }
        return null
    }

    @Inject
    lateinit var translator: Translator

    private fun setupRecyclerView() {
        val audioLabel = translator.translate("sg.ui.player.audio")
        val subtitleLabel = translator.translate("sg.ui.details.subtitles")
        toolbarTitle.text = translator.translate("sg.ui.details.languages")

        audioTextTrackSelectionViewAdapter =
            TrackListAdapter(trackNameProvider, audioLabel, subtitleLabel, this)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView.adapter = audioTextTrackSelectionViewAdapter
        val helper = SelectiveItemDecoration(recyclerView.context).apply {
            viewTypeToDecorate().addAll(listOf(
                TrackViewHolder::class.java,
                HeaderViewHolder::class.java
            ))
        }
        recyclerView.addItemDecoration(helper)

        setupScrollListener(recyclerView)
    }

    private fun setPanelVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
        // Clickability follows visibility, so the root's close-on-click listener responds only
        // while the panel is shown.
        isClickable = visible

        val endValue = if (visible) 1f else 0f
        animate().alpha(endValue)
            .setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    clearAnimation()
                    // Applies the same visibility again once the 300 ms alpha fade finishes.
                    visibility = if (visible) View.VISIBLE else View.GONE
                }
            })
    }

    private fun setupScrollListener(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Settling is not handled, so the dragging background stays until scrolling
                // becomes idle.
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        toolbar.background = ContextCompat.getDrawable(
                            recyclerView.context,
                            R.drawable.bg_scroll_toolbar_rounded_corners
                        )
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        toolbar.background = ContextCompat.getDrawable(
                            recyclerView.context,
                            R.drawable.bg_rounded_corners
                        )
                    }
                }
            }
        })
    }

    override fun onTrackSelected(mediaTrack: MediaTrack?, trackType: MediaTrack.TrackType) {
        activeMediaTracks[trackType] = mediaTrack
        audioTextTrackSelectionViewAdapter?.updateActiveTracks(activeMediaTracks.toTrackList())
        // Emits when the track is null or its id is not already active. For example, with active
        // ids ["a1","t2"], picking a1 again emits nothing, while picking a3 emits a3 and then the
        // rebuilt id list.
        if (mediaTrack?.id?.let { _activeTracksFlow.value.contains(it) } != true) {
            getLifecycleScope().launch {
                _onSelectedFlow.emit(mediaTrack)
                _activeTracksFlow.emit(activeMediaTracks.values.mapNotNull { track -> track?.id })
            }
        }
    }

    override fun onCaptionsOptionClicked() {
        callback?.onCaptionSettingsClicked()
    }

    /**
     * Returns null both when there is no AUDIO entry and when the entry holds null.
     */
    val activeAudioShortMediaTrack: MediaTrack?
        get() = activeMediaTracks.entries.firstOrNull { it.key == MediaTrack.TrackType.AUDIO }?.value

    val activeSubtitleShortMediaTrack: MediaTrack?
        get() = activeMediaTracks.entries.firstOrNull { it.key == MediaTrack.TrackType.TEXT }?.value

    fun updateMediaTracks(mediaTracks: List<MediaTrack>, callback: CaptionSettingsListener? = null) {
        // The callback is stored before createCaptionsOption runs, because that method checks it.
        // It is replaced even when the track list is unchanged.
        this.callback = callback
        // An equal list skips the adapter update, so the captions option is recomputed only when
        // the tracks change.
        if (this.mediaTracks != mediaTracks) {
            this.mediaTracks = mediaTracks
            audioTextTrackSelectionViewAdapter?.updateTracks(mediaTracks, createCaptionsOption())
        }
    }

    fun show() {
        setPanelVisible(true)
    }

    fun setActiveTracks(activeTrackIds: List<String>?) {
        if (activeTrackIds.isNullOrEmpty() || !activeMediaTracks.sameTrackIds(activeTrackIds)) {
            // Rebuilds the map from mediaTracks, so ids that match no known track are dropped. For
            // ids ["en","cz"] the result is {AUDIO→en, TEXT→cz}; if two matching tracks share a
            // type, toMap keeps the later one. A null or empty list clears all selections.
            activeMediaTracks =
                HashMap(mediaTracks.mapNotNull { track ->
                    if (activeTrackIds?.contains(track.id) == true) Pair(
                        track.trackType, track
                    ) else null
                }.toMap())

            audioTextTrackSelectionViewAdapter?.updateActiveTracks(activeMediaTracks.toTrackList())
        }
    }

    // Compares the ids of the active tracks with the given ids, element by element in order.
    private fun HashMap<MediaTrack.TrackType, MediaTrack?>?.sameTrackIds(trackIds: List<String>?): Boolean =
        this?.mapNotNull { mediaTrack -> mediaTrack.value?.id }
            ?.toTypedArray()
            .contentEquals(trackIds?.toTypedArray())

    /**
     * Null selections, such as a subtitle turned off, are left out of the list sent to the
     * adapter.
     */
    private fun Map<MediaTrack.TrackType, MediaTrack?>.toTrackList() =
        values.filterNotNull()
}

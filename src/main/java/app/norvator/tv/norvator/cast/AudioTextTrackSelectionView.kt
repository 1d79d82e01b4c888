/*
 * An overlay that lists audio and subtitle tracks as checkable rows. setMediaTracks and
 * setActiveTracks store their input and rebuild both lists of rows only when the value really
 * changes. Tapping a row leaves only that row checked within its group. Reading
 * selectedMediaTracks then gathers the ids from the checked rows' tags and hands them to the
 * listener. The overlay starts hidden at alpha 0, show() fades it in, and the close button or a
 * tap on the background fades it out.
 */
package app.norvator.tv.norvator.cast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.cast.utils.LanguageNames
import app.norvator.tv.norvator.common.ui.TrackItemView
import app.norvator.tv.norvator.ds.models.listeners.ValueListener
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack
import nl.streamgroup.skylinkcz.R
import java.util.Locale

class AudioTextTrackSelectionView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) :
        ConstraintLayout(context, attrs) {
    // Null means no active tracks. The text list treats this as "Disabled" and checks that row.
    private var activeTrackIds: LongArray? = null
    private var mediaTracks: List<ShortMediaTrack> = emptyList()
    private var onChangeActiveTracks: ValueListener<LongArray>? = null
    // Stays null when there are no tracks of that type, so the safe calls on it do nothing.
    private var audioTrackViews: ArrayList<TrackItemView>? = null
    private var textTrackViews: ArrayList<TrackItemView>? = null

    // Collects the ids of the checked audio and subtitle rows and reports them to the listener.
    private val selectedMediaTracks: Unit
        get() {
            // Reading this property has a side effect: it fires the listener. The subtitle id goes
            // first, then the audio id.
            val result = ArrayList<Long>()

            val selectedSubtitle = textTrackViews?.find { it.isItemChecked() }?.getTag() as String?
            val selectedAudio = audioTrackViews?.find { it.isItemChecked() }?.getTag() as String?

            if (!selectedSubtitle.isNullOrBlank()
                && selectedSubtitle.matches(Regex("\\d+"))
                && selectedSubtitle != "-1") {
                // For example, subtitle tag "12" and audio tag "7" give [12, 7]. With "Disabled"
                // checked, only [7] is sent.
                result.add(selectedSubtitle.toLong()) }

            if (!selectedAudio.isNullOrBlank()
                && selectedAudio.matches(Regex("\\d+")))
                    result.add(selectedAudio.toLong())

            // The array is delivered even when it is empty, for instance when no row is checked.
            onChangeActiveTracks?.give(result.toLongArray()) }

    // rebuild audio rows when tracks/active ids change
    private fun refreshAudioTracks() {
        // Old rows are removed first so that a rebuild does not add to them.
        findViewById<LinearLayout>(ViewIds.audio_container).removeAllViews()
        audioTrackViews = buildAudioTrackViews()
        audioTrackViews?.forEach { findViewById<LinearLayout>(ViewIds.audio_container).addView(it) }
    }

    // rebuild text/subtitle rows when tracks/active ids change
    private fun refreshTextTracks() {
        findViewById<LinearLayout>(ViewIds.subtitles_container).removeAllViews()
        textTrackViews = buildTextTrackViews()
        textTrackViews?.forEach { findViewById<LinearLayout>(ViewIds.subtitles_container).addView(it) }
    }

    private fun languageLabel(track: ShortMediaTrack): String {
        val name = LanguageNames.displayName(track.language)
        // Falls back to the raw language value when no display name is found.
        return if (name.isNotBlank()) name else track.language
    }

    private fun onAudioTrackSelected(view: View) {
        // Works like a radio group: every row is unchecked except the tapped one.
        audioTrackViews?.forEach { it.setChecked(it == view) }
        // Read only for its side effect of reporting the new selection.
        selectedMediaTracks
    }

    private fun onTextTrackSelected(view: View) {
        textTrackViews?.forEach { it.setChecked(it == view) }
        selectedMediaTracks
    }

    private fun buildAudioTrackViews(): ArrayList<TrackItemView>? {
        val context = context
        val audioTracks = mediaTracks.filter { it.type == ShortMediaTrack.MediaTrackType.AUDIO }
        // Returns null rather than an empty list, which leaves the container empty.
        if (audioTracks.isEmpty()) return null

        val current = ArrayList<TrackItemView>()
        audioTracks.forEach { track ->
            current.add(TrackItemView(context).apply {
                tag = track.id
                isFocusable = true
                // A row is checked when its id, read as a Long, is in activeTrackIds. When the ids
                // are null, no audio row is checked.
                setChecked(activeTrackIds?.contains(track.id.toLong()) == true)
                setOnClickListener { view -> onAudioTrackSelected(view) }
                setItemName(languageLabel(track))
            })
        }

        return current
    }

    private fun buildTextTrackViews(): ArrayList<TrackItemView>? {
        val context = context
        val textTracks = mediaTracks.filter { it.type == ShortMediaTrack.MediaTrackType.TEXT }
        if (textTracks.isEmpty()) return null

        val current = ArrayList<TrackItemView>()

        // "Disabled" entry — tag -1 means no text track is active
        TrackItemView(context).let {
            it.tag = "-1"
            // The label is capitalised with the device's default locale.
            it.setItemName(context.resources.getString(R.string.disabled).capitalize(Locale.getDefault()))
            it.setOnClickListener { view -> onTextTrackSelected(view) }
            // This row is checked only when activeTrackIds is null. A non-null array with no
            // subtitle id, such as [7], leaves no subtitle row checked.
            it.setChecked(activeTrackIds == null)
            current.add(it)
        }

        textTracks.forEach { track ->
            current.add(TrackItemView(context).apply {
                tag = track.id
                setChecked(activeTrackIds?.contains(track.id.toLong()) == true)
                isFocusable = true
                setOnClickListener { view -> onTextTrackSelected(view) }
                setItemName(languageLabel(track))
            })
        }
        return current
    }

    private fun updateSectionVisibility() {
        // Each section and its label are hidden when there are no tracks of that type.
        val audioVisibility = if (mediaTracks.any { it.type == ShortMediaTrack.MediaTrackType.AUDIO }) VISIBLE else GONE
        val textVisibility = if (mediaTracks.any { it.type == ShortMediaTrack.MediaTrackType.TEXT }) VISIBLE else GONE
        findViewById<LinearLayout>(ViewIds.audio_container).visibility = audioVisibility
        findViewById<TextView>(ViewIds.audio_label).visibility = audioVisibility
        findViewById<LinearLayout>(ViewIds.subtitles_container).visibility = textVisibility
        findViewById<TextView>(ViewIds.subtitles_label).visibility = textVisibility
    }

    private fun animateVisibility(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
        isClickable = visible
        val alphaValue = if (visible) 1f else 0f
        // Fades alpha to 1 or 0 over 300 ms. When the animation ends, the listener applies the
        // final visibility again.
        animate().alpha(alphaValue).setDuration(300L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                this@AudioTextTrackSelectionView.clearAnimation()
                this@AudioTextTrackSelectionView.visibility = if (visible) VISIBLE else GONE
            }
        })
    }

    /**
     *  Makes the view visible.
     */
    fun show() {
        animateVisibility(true)
    }

    /**
     * Call to update active track.
     */
    fun setActiveTracks(activeTrackIds: LongArray?) {
        // contentEquals accepts nulls, so null against null, or equal contents, skips the rebuild
        // of both lists.
        if (!this.activeTrackIds.contentEquals(activeTrackIds)) {
            this.activeTrackIds = activeTrackIds
            refreshAudioTracks()
            refreshTextTracks()
        }
    }

    /**
     * Call to fill the view with possible tracks to watch.
     */
    fun setMediaTracks(mediaTracks: List<ShortMediaTrack>) {
        // Compares lists element by element. Section visibility depends only on the track types,
        // so it is updated here and not in setActiveTracks.
        if (this.mediaTracks != mediaTracks) {
            this.mediaTracks = mediaTracks
            updateSectionVisibility()
            refreshAudioTracks()
            refreshTextTracks()
        }
    }

    /**
     * Sets listener which should be called when active tracks change.
     */
    fun setOnChangeActiveTracks(onChangeActiveTracks: ValueListener<LongArray>) {
        this.onChangeActiveTracks = onChangeActiveTracks
    }

    init {
        background = ColorDrawable(ContextCompat.getColor(context, R.color.contentOverlayColor))
        inflate(context, R.layout.media_track_selection_view, this)
        visibility = GONE
        // Starting at alpha 0 makes the first show() fade in from fully transparent.
        alpha = 0f
        findViewById<ImageView>(ViewIds.close_button).setOnClickListener { animateVisibility(false) }
        // A tap on the overlay background closes it. Track rows have their own click handlers, so
        // tapping a row selects that track instead.
        setOnClickListener { animateVisibility(false) }
    }
}

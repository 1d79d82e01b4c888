/*
 * Shows a full-screen overlay panel that lists a player's audio tracks and subtitle tracks as
 * checkable rows and reports what the user picks. Callers pass tracks through setMediaTracks and
 * active IDs through setActiveTracks, and both rebuild the two row lists when their input changes.
 * A row click checks that row alone within its section. It then posts the picked track to
 * onSelectedLiveData unless that track was already chosen, and gathers the checked IDs into
 * activeTrackIds and activeTracksLiveData. show fades the panel in, and the close button or a tap
 * on the background fades it out.
 */
package app.norvator.tv.norvator.player.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack.MediaTrackType
import javax.inject.Inject
import language.LanguageNameProvider
import mediatrack.MediaTrackItemView
import nl.streamgroup.skylinkcz.R
import translation.Translator
import tv.norvator.norvator_components.FontImageView

class AudioTextTrackSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val mutableActiveTracksLiveData = MutableLiveData<ArrayList<String>>()
    private val mutableOnSelectedLiveData = MutableLiveData<ShortMediaTrack?>()
    /**
     * Read-only views of the two mutable LiveData fields above; only this class posts to them.
     */
    val activeTracksLiveData: LiveData<ArrayList<String>> get() = mutableActiveTracksLiveData
    val onSelectedLiveData: LiveData<ShortMediaTrack?> get() = mutableOnSelectedLiveData

    private val closeButton: FontImageView
    private val subtitlesContainer: LinearLayout
    private val audioContainer: LinearLayout
    private val audioLabel: TextView
    private val subtitlesLabel: TextView

    /**
     * Stays null when mediaTracks has no track of that type, because the create methods return
     * null in that case.
     */
    private var audioTrackViews: ArrayList<MediaTrackItemView>? = null
    private var textTrackViews: ArrayList<MediaTrackItemView>? = null
    private var regularFont: Typeface? = null
    private var boldFont: Typeface? = null
    /**
     * Replaced by setActiveTracks, and also by getSelectedMediaTracks after every row click
     * without rebuilding the rows.
     */
    private var activeTrackIds: List<String>? = null
    private var mediaTracks: List<ShortMediaTrack> = emptyList()
    private val trackNameProvider = LanguageNameProvider(resources, false)

    @Inject
    lateinit var translator: Translator

    init {
        // Injection runs first, because updateSectionVisibility and the row builders call
        // translator.
        ExApplication.getAppComponent().inject(this)
        background = ColorDrawable(
            ContextCompat.getColor(context, R.color.contentOverlayColor)
        )
        inflate(context, R.layout.media_track_selection_view, this)
        // The panel starts gone and fully transparent, so the first setPanelVisible(true) fades it
        // in from alpha 0.
        visibility = GONE
        alpha = 0f
        closeButton = findViewById(R.id.close_button)!!
        audioLabel = findViewById(R.id.audio_label)!!
        audioContainer = findViewById(R.id.audio_container)!!
        subtitlesContainer = findViewById(R.id.subtitles_container)!!
        subtitlesLabel = findViewById(R.id.subtitles_label)!!
        closeButton.setOnClickListener { setPanelVisible(false) }
        // A tap on the overlay outside the rows closes the panel; rows have their own click
        // listeners.
        setOnClickListener { setPanelVisible(false) }
        // Fonts are resolved once here, before any rows are built, because every row receives them
        // through setFonts.
        getTypefaces()

    }

    fun show() {
        setPanelVisible(true)
    }

    /**
     * Null when activeTrackIds is null or none of its IDs belongs to an audio track; the first
     * match in mediaTracks order wins.
     */
    val activeAudioShortMediaTrack: ShortMediaTrack?
        get() = mediaTracks.firstOrNull {
            activeTrackIds?.contains(it.id) == true && it.type == MediaTrackType.AUDIO
        }

    val activeSubtitleShortMediaTrack: ShortMediaTrack?
        get() = mediaTracks.firstOrNull {
            activeTrackIds?.contains(it.id) == true && it.type == MediaTrackType.TEXT
        }

    fun setActiveTracks(activeTrackIds: List<String>?) {
        // Rebuilds when the new list is null or empty, or when it differs in content or order; for
        // example, replacing [a, b] with [b, a] rebuilds, but passing [a, b] again does nothing.
        if (activeTrackIds?.any() != true || !sameTrackIds(this.activeTrackIds, activeTrackIds)) {
            this.activeTrackIds = activeTrackIds
            populateAudioTracks()
            populateSubtitleTracks()
        }
    }

    fun setMediaTracks(mediaTracks: List<ShortMediaTrack>) {
        // Compared with List equality, element by element. Section visibility depends only on
        // mediaTracks, so it is updated only here.
        if (this.mediaTracks != mediaTracks) {
            this.mediaTracks = mediaTracks
            updateSectionVisibility()
            populateAudioTracks()
            populateSubtitleTracks()
        }
    }

    private fun getSelectedMediaTracks() {
        val selectedMediaTrackIds = ArrayList<String>()

        // Row tags hold track IDs; the Disabled subtitle row carries "-1".
        val subtitleId = textTrackViews?.firstOrNull { it.isChecked }?.tag as String?
        val audioId = audioTrackViews?.firstOrNull { it.isChecked }?.tag as String?

        if (subtitleId?.isBlank() == false && subtitleId != "-1") {
            selectedMediaTrackIds.add(subtitleId)
        }

        if (audioId?.isBlank() == false) {
            selectedMediaTrackIds.add(audioId)
        }

        // Storing the IDs here means a later setActiveTracks with the same list compares equal and
        // skips the rebuild.
        activeTrackIds = selectedMediaTrackIds
        mutableActiveTracksLiveData.postValue(selectedMediaTrackIds)
    }

    private fun getTypefaces() {
        val outValue = TypedValue()
        // The same TypedValue is reused for the second lookup, after the bold font has already
        // been read from it.
        context.theme.resolveAttribute(R.attr.boldFont, outValue, true)

        boldFont = loadTypeface(outValue)

        context.theme.resolveAttribute(R.attr.regularFont, outValue, true)
        regularFont = loadTypeface(outValue)
    }

    private fun populateAudioTracks() {
        audioContainer.removeAllViews()

        audioTrackViews = createAudioTrackViews()
        audioTrackViews?.forEach { audioContainer.addView(it) }
    }

    private fun populateSubtitleTracks() {
        subtitlesContainer.removeAllViews()
        textTrackViews = createSubtitleTrackViews()
        textTrackViews?.forEach { subtitlesContainer.addView(it) }
    }

    private fun getTrackName(audioTrack: ShortMediaTrack): String {
        // A track with no language code gets the translated "sg.ui.iso.und" label; a blank
        // provider name falls back to the raw code, so code "xx" with no known name shows "xx".
        val languageCode = audioTrack.languageCode ?: return translator.translate("sg.ui.iso.und")
        return trackNameProvider.getLanguageName(languageCode).takeIf { it.isNotBlank() } ?: languageCode
    }

    private fun loadTypeface(typedValue: TypedValue): Typeface? {
        // A font resource ID takes priority over a family name string; with neither, null is
        // returned.
        if (typedValue.resourceId != 0) {
            return ResourcesCompat.getFont(context, typedValue.resourceId)
        } else if (!typedValue.string.isBlank()) {
            return Typeface.create(typedValue.string.toString(), Typeface.NORMAL)
        }
        return null
    }

    private fun sameTrackIds(list1: List<String>?, list2: List<String>?): Boolean {
        // The check is order-sensitive, and two null lists count as equal.
        return list1?.toTypedArray().contentEquals(list2?.toTypedArray())
    }

    private fun onAudioTrackSelected(clickedView: View, audioTrack: ShortMediaTrack) {
        // Rows are matched by identity, so only the clicked row stays checked.
        audioTrackViews?.forEach {
            it.setChecked(it === clickedView)
        }

        // Checks the last value delivered by activeTracksLiveData rather than activeTrackIds;
        // postValue delivers on the main thread later.
        val isActiveTrack = activeTracksLiveData.value?.contains(audioTrack.id) == true

        if (!isActiveTrack) {
            mutableOnSelectedLiveData.postValue(audioTrack)
        }

        getSelectedMediaTracks()
    }

    private fun onSubtitleTrackSelected(clickedView: View, textTrack: ShortMediaTrack?) {
        var isActiveTrack = false
        textTrackViews?.forEach {
            val checked = it === clickedView
            if (checked) {
                // If the clicked row was already checked, nothing is posted; only the collected
                // IDs are refreshed.
                isActiveTrack = it.isChecked == checked // Track was already checked
            }
            it.setChecked(checked)
        }

        if (!isActiveTrack) {
            // Posts null when the Disabled row is chosen.
            mutableOnSelectedLiveData.postValue(textTrack)
        }

        getSelectedMediaTracks()
    }

    private fun createAudioTrackViews(): ArrayList<MediaTrackItemView>? {
        // No audio tracks means null, so the container stays empty after removeAllViews.
        val audioTracks = ArrayList(mediaTracks.filter { it.type == MediaTrackType.AUDIO })
        if (audioTracks.isEmpty()) {
            return null
        }

        val selectTracks = ArrayList<MediaTrackItemView>()

        for (audioTrack in audioTracks) {
            selectTracks.add(
                MediaTrackItemView(context).apply {
                    tag = audioTrack.id
                    setFonts(boldFont, regularFont)
                    isFocusable = true
                    // Initial check state comes from activeTrackIds; the click handler changes it
                    // later.
                    setChecked(activeTrackIds?.contains(audioTrack.id) == true)
                    setOnClickListener { onAudioTrackSelected(this, audioTrack) }
                    setItemName(getTrackName(audioTrack))
                }
            )
        }

        return selectTracks
    }

    private fun createSubtitleTrackViews(): ArrayList<MediaTrackItemView>? {
        val textTracks = ArrayList(mediaTracks.filter { it.type == MediaTrackType.TEXT })
        if (textTracks.isEmpty()) {
            return null
        }

        val selectTracks = ArrayList<MediaTrackItemView>()

        // True when any active ID matches a text track; for example, with only audio ID [a1]
        // active, the Disabled row starts checked.
        val subtitlesSelected = activeTrackIds?.any { a -> textTracks.any { it.id == a } } == true

        selectTracks.add(
            MediaTrackItemView(context).apply {
                // The "-1" tag marks this row, so getSelectedMediaTracks leaves it out of the
                // selected IDs.
                tag = "-1"
                setItemName(translator.translate("sg.ui.action.disabled"))
                setFonts(boldFont, regularFont)
                setOnClickListener { onSubtitleTrackSelected(this, null) }
                setChecked(!subtitlesSelected)
            }
        )

        textTracks.forEach { textTrack ->
            selectTracks.add(
                MediaTrackItemView(context).apply {
                    setFonts(boldFont, regularFont)
                    tag = textTrack.id
                    setChecked(activeTrackIds?.contains(textTrack.id) == true)
                    isFocusable = true
                    setOnClickListener { onSubtitleTrackSelected(this, textTrack) }
                    setItemName(getTrackName(textTrack))
                }

            )
        }

        return selectTracks
    }

    /**
     * The labels are translated again on every call, along with the visibility updates.
     */
    private fun updateSectionVisibility() {
        val hasAudio = mediaTracks.any { it.type == MediaTrackType.AUDIO }
        val hasText = mediaTracks.any { it.type == MediaTrackType.TEXT }

        val audioVisibility = if (hasAudio) VISIBLE else GONE
        val textVisibility = if (hasText) VISIBLE else GONE

        audioContainer.visibility = audioVisibility
        audioLabel.visibility = audioVisibility
        audioLabel.text = translator.translate("sg.ui.details.languages")
        subtitlesContainer.visibility = textVisibility
        subtitlesLabel.visibility = textVisibility
        subtitlesLabel.text = translator.translate("sg.ui.details.subtitles")
    }

    private fun setPanelVisible(visible: Boolean) {
        // Visibility changes at once, before the 300 ms alpha animation; isClickable follows it so
        // the background consumes taps only while the panel is open.
        visibility = if (visible) VISIBLE else GONE
        isClickable = visible
        val alpha = if (visible) 1.0f else 0.0f
        animate().alpha(alpha).setDuration(300).setListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    clearAnimation()
                    // Applies the final visibility again once the alpha animation ends.
                    visibility = if (visible) VISIBLE else GONE
                }
            }
        )
    }
}

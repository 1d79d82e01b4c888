/*
 * Shows a download-quality chooser and reports the picked BitrateSelection through
 * QualityListener. The chooser has three bitrate rows, a clear-choice row, a remember switch and a
 * cellular toggle. showQualityOptions must run first. It reads the stored bitrate list and choice
 * from AppPrefs, and may skip the UI by handing a remembered choice straight back; otherwise it
 * wires the row clicks to selectQuality. selectQuality and setQualityCheckbox both write the
 * selected key and the remembered flag back to AppPrefs, so those preferences are shared state
 * across calls. Child views are looked up once and then kept in viewCache.
 */
package app.norvator.tv.norvator.tvapi.details.view

import nl.streamgroup.skylinkcz.R.id as ViewIds
import prefs.AppPrefs
import android.content.Context
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import tracking.Analytics
import util.AnalyticsProvider
import util.SettingsLauncher
import quality.BitrateSelection
import javax.inject.Inject
import nl.streamgroup.skylinkcz.R
import translation.Translator
import tv.norvator.download_to_go.exoplayer.model.DownloadError

class DownloadQualityView: ConstraintLayout  {

    /**
     * Receives the result of a row click. onQualityError is used when the cellular block stops the
     * download, and the asset is passed through as given, which may be null.
     */
    interface QualityListener {
        fun onQualitySelected(shortAsset: ShortAsset?, quality: BitrateSelection)
        fun onQualityError(shortAsset: ShortAsset?, quality: BitrateSelection, state: DownloadError)
    }

    /**
     * Inflates the layout as children of this view, then injects translator, sharedPrefs and
     * connectivityManager; reading those lateinit fields before inject would throw.
     */
    @JvmOverloads constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0,
            defStyleRes: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.download_quality_choice_layout, this)
        ExApplication.getAppComponent().inject(this)
    }

    companion object {
        /**
         * Exact number of stored bitrates required; any other count makes all three levels fall
         * back to the fixed defaults.
         */
        private const val BITRATE_LIST_SIZE = 3
    }

    @Inject
    lateinit var translator: Translator
    @Inject
    lateinit var sharedPrefs: AppPrefs
    @Inject
    lateinit var connectivityManager: ConnectivityManager

    /**
     * Turns a stored key into a selection, taking the bitrate by position from the ascending list,
     * or the fixed default if the list is null. Example: bitrates [800000, 1500000, 2400000] with
     * "medium" give Medium(1500000), and a null list gives Medium(1800000). An unknown or null key
     * yields null, meaning no saved choice.
     */
    private fun createSelection(bitrates: List<Int>?, type: String?) = when (type) {

        "minimum" -> BitrateSelection.Minimum(bitrates?.get(0) ?: 1_200_000)
        "medium" -> BitrateSelection.Medium(bitrates?.get(1) ?: 1_800_000)
        "maximum" -> BitrateSelection.Maximum(bitrates?.get(2) ?: 2_400_000)
        else -> null
    }

    /**
     * Set in showQualityOptions. While it is null, selectQuality clears the stored quality and
     * leaves the remembered flag untouched.
     */
    private var dontAskSwitch: SwitchCompat? = null

    private val analytics: Analytics
        get() = AnalyticsProvider.instance.analytics()

    /**
     * True only when the user blocked cellular downloads and the current connection is mobile; on
     * any other connection type the block does not apply.
     */
    private fun isCellularBlocked() = sharedPrefs.isCellularBlocked() && NetworkReceiver.instance.connectionType(connectivityManager) == ConnectionType.MOBILE

    private fun selectQuality(qualitySelection: BitrateSelection, pageId: String, shortAsset: ShortAsset?, callback: QualityListener) {

        // A blocked connection aborts before any preference is written: the user is sent to
        // network settings and the listener gets WIFI_ONLY_ERROR instead of a selection.
        if (isCellularBlocked()) {
            openNetworkSettings()
            callback.onQualityError(shortAsset, qualitySelection, DownloadError.WIFI_ONLY_ERROR)
            return
        }

        val rememberedSelected = dontAskSwitch?.isChecked

        // The chosen key is kept only while the remember switch is on; otherwise the stored choice
        // is cleared, so the next showQualityOptions asks again.
        sharedPrefs.setSelectedQuality(if (rememberedSelected == true) qualitySelection.toKey() else null)
        // The flag and its setDontAsk event change only when the switch exists and differs from
        // the stored value, so repeated clicks send no duplicate events.
        if (sharedPrefs.isRemembered() != rememberedSelected && rememberedSelected != null) {
            sharedPrefs.setRemembered(rememberedSelected)
            analytics.setDontAsk(rememberedSelected)
        }
        callback.onQualitySelected(shortAsset, qualitySelection)

        analytics.trackQualitySelected(pageId, qualitySelection.toKey())


    }

    /**
     * The switch shows the inverse of the block flag, so checked means mobile downloads are
     * allowed; each toggle writes the inverted value straight to preferences.
     */
    private fun bindDontAskSwitch() {

        findCachedView(id = ViewIds.cellular_checkbox).findViewById<SwitchCompat>(R.id.control_switch)!!.apply {
            isChecked = !sharedPrefs.isCellularBlocked()
            setOnCheckedChangeListener { buttonView, isChecked ->
                sharedPrefs.setCellularBlocked(!isChecked)
            }
        }
    }

    /**
     * Fills every title and description from translation keys on each showQualityOptions call; the
     * rows come from the cache, so repeat calls do no new lookups.
     */
    private fun bindLabels() {
        findCachedView(id = ViewIds.ll_minimum_quality).findViewById<TextView>(androidx.media.R.id.title)!!.apply {
            text = translator.translate("sg.ui.download.quality.minimum")
        }
        findCachedView(id = ViewIds.ll_medium_quality).findViewById<TextView>(androidx.media.R.id.title)!!.apply {
            text = translator.translate("sg.ui.download.quality.medium")
        }
        findCachedView(id = ViewIds.ll_max_quality).findViewById<TextView>(androidx.media.R.id.title)!!.apply {
            text = translator.translate("sg.ui.download.quality.maximum")
        }
        findCachedView(id = ViewIds.ll_dont_ask).findViewById<TextView>(androidx.media.R.id.title)!!.apply {
            text = translator.translate("sg.ui.download.quality.repeat_question")
        }
        findCachedView(id = ViewIds.ll_minimum_quality).findViewById<TextView>(R.id.desc)!!.apply {
            text = translator.translate("sg.ui.download.quality.minimum.desc")
        }
        findCachedView(id = ViewIds.ll_medium_quality).findViewById<TextView>(R.id.desc)!!.apply {
            text = translator.translate("sg.ui.download.quality.medium.desc")
        }
        findCachedView(id = ViewIds.ll_max_quality).findViewById<TextView>(R.id.desc)!!.apply {
            text = translator.translate("sg.ui.download.quality.maximum.desc")
        }
        findCachedView(id = ViewIds.ll_dont_ask).findViewById<TextView>(R.id.desc)!!.apply {
            text = translator.translate("sg.ui.download.quality.repeat_question.desc")
        }
        findCachedView(id = ViewIds.dont_ask_checkbox).findViewById<TextView>(androidx.media.R.id.title)!!.apply {
            text = translator.translate("sg.ui.download.quality.remember")
        }
        findCachedView(id = ViewIds.cellular_checkbox).findViewById<TextView>(androidx.media.R.id.title)!!.apply {
            text = translator.translate("sg.ui.download.cellular.not_allowed")
        }

        findCachedView(id = ViewIds.quality_desc).apply {
            (this as TextView).text = translator.translate("sg.ui.download.quality.desc")
        }

    }

    private fun openNetworkSettings() {
        SettingsLauncher.openNetworkSettings(context)
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Memoizes findViewById by id. An id absent from the layout throws on its first lookup, and a
     * found view is reused afterwards.
     */
    fun findCachedView(id: Int): View {
        return viewCache.getOrPut(id) { findViewById<View>(id)!! }
    }

    /**
     * Returns false when a remembered choice went straight to the listener and nothing needs
     * showing, and true once the chooser is set up.
     */
    fun showQualityOptions(pageId: String, shortAsset: ShortAsset? = null, isFromSettings: Boolean = false, callback: QualityListener): Boolean {

        // Sorted ascending so positions 0, 1 and 2 map to minimum, medium and maximum.
        val bitrates =
            sharedPrefs.getBitrates().sorted().takeIf { it.size == BITRATE_LIST_SIZE }
        var selectedQuality =
            createSelection(bitrates, sharedPrefs.getSelectedQuality())

        // The shortcut needs a real asset outside settings, remember on and a readable stored key;
        // settings always shows the full chooser.
        if (shortAsset != null && !isFromSettings && sharedPrefs.isRemembered() && selectedQuality != null) {
            callback.onQualitySelected(shortAsset, selectedQuality)
            return false
        }

        // Runs before the remember switch is read below, because setQualityCheckbox rewrites the
        // remembered flag to whether a selection exists; an unknown stored key therefore turns
        // remembering off.
        setQualityCheckbox(selectedQuality)

        analytics.trackPageView(pageId)

        bindLabels()

        // Each row builds its selection from the same list and defaults as createSelection, so a
        // click matches what a stored key would restore.
        findCachedView(id = ViewIds.ll_minimum_quality).apply {
            setOnClickListener {
                selectQuality(BitrateSelection.Minimum(bitrates?.get(0) ?: 1_200_000), pageId, shortAsset, callback)
            }
        }
        findCachedView(id = ViewIds.ll_medium_quality).apply {
            setOnClickListener {
                selectQuality(BitrateSelection.Medium(bitrates?.get(1) ?: 1_800_000), pageId, shortAsset, callback)
            }
        }
        findCachedView(id = ViewIds.ll_max_quality).apply {
            setOnClickListener {
                selectQuality(BitrateSelection.Maximum(bitrates?.get(2) ?: 2_400_000), pageId, shortAsset, callback)
            }
        }
        // Only resets the check marks, which also wipes the stored quality and remembered flag;
        // the listener is not notified.
        findCachedView(id = ViewIds.ll_dont_ask).apply {
            setOnClickListener {
                setQualityCheckbox( null)
            }
        }

        (findCachedView(id = ViewIds.cellular_osd_desc) as TextView).apply {
            text = translator.translate("sg.ui.download.cellular.osd.desc")
            // The notice shows only outside settings while the block applies, since any row click
            // would then fail with WIFI_ONLY_ERROR.
            visibility = if (!isFromSettings && isCellularBlocked()) View.VISIBLE else View.GONE
        }

        // Settings mode shows the clear-choice row, cellular toggle and divider and hides the
        // remember switch; the download flow does the reverse.
        findCachedView(id = ViewIds.ll_dont_ask).visibility = if (isFromSettings) View.VISIBLE else View.GONE
        findCachedView(id = ViewIds.cellular_checkbox).visibility = if (isFromSettings) View.VISIBLE else View.GONE
        findCachedView(id = ViewIds.dont_ask_devider).visibility = if (isFromSettings) View.VISIBLE else View.GONE
        findCachedView(id = ViewIds.dont_ask_checkbox).visibility = if (isFromSettings) View.GONE else View.VISIBLE

        // Kept so selectQuality can read the switch at click time; it starts from the remembered
        // flag as setQualityCheckbox just rewrote it.
        dontAskSwitch = findCachedView(id = ViewIds.dont_ask_checkbox).findViewById<SwitchCompat>(R.id.control_switch)!!.apply {
            isChecked = sharedPrefs.isRemembered()
        }

        bindDontAskSwitch()

        return true

    }

    /**
     * Shows one check mark among the four rows, using INVISIBLE so the row layout does not shift.
     * It then stores the key and sets remembered to true for a non-null selection, or to false for
     * null.
     */
    fun setQualityCheckbox(qualitySelection: BitrateSelection?) {
        findCachedView(id = ViewIds.ll_minimum_quality).findViewById<View>(R.id.checked_icon)!!.visibility = if (qualitySelection is BitrateSelection.Minimum) View.VISIBLE else View.INVISIBLE
        findCachedView(id = ViewIds.ll_medium_quality).findViewById<View>(R.id.checked_icon)!!.visibility = if (qualitySelection is BitrateSelection.Medium) View.VISIBLE else View.INVISIBLE
        findCachedView(id = ViewIds.ll_max_quality).findViewById<View>(R.id.checked_icon)!!.visibility = if (qualitySelection is BitrateSelection.Maximum) View.VISIBLE else View.INVISIBLE
        findCachedView(id = ViewIds.ll_dont_ask).findViewById<View>(R.id.checked_icon)!!.visibility = if (qualitySelection == null) View.VISIBLE else View.INVISIBLE

        sharedPrefs.setSelectedQuality(qualitySelection?.toKey())
        sharedPrefs.setRemembered(qualitySelection != null)

    }

}

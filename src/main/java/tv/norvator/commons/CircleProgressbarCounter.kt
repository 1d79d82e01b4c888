/*
 * A ConstraintLayout ad overlay that shows a seconds countdown, a circular progress bar, and
 * either a skip button or a "skip in" label during an ad break. Callers pass the current ad-break
 * progress to updateProgress over and over. The first call after construction or
 * resetInitialization parses the overlay list and shows the view. Each call then picks the overlay
 * whose window holds the stream position, restyles when that overlay's type changes, and updates
 * the remaining progress, the counter and the skip controls. Times are treated as milliseconds and
 * converted to whole seconds for the counter.
 */
package tv.norvator.commons

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.model.avod.AdOverlayData
import app.norvator.tv.norvator.model.avod.AdOverlayType
import app.norvator.tv.norvator.model.player.AdBlock
import app.norvator.tv.norvator.model.player.NorvatorAdBreakData
import com.google.android.material.button.MaterialButton
import eg.IconDrawable
import nf.ColorRes
import nf.DrawableRes
import nf.IdRes
import nf.LayoutRes
import qf.AdOverlayParser
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads

class CircleProgressbarCounter @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var counter: TextView? = null
    private var progressBar: ProgressBar? = null
    private var skipButton: MaterialButton? = null
    private var skipIn: TextView? = null

    /**
     * Set once a SKIP overlay is styled and never cleared here, so after that the progress
     * drawable stays the skip style.
     */
    private var isProgressbarGray = false
    /**
     * Compared by type only, so a new overlay of the same type does not restyle.
     */
    private var currentAdOverlayData: AdOverlayData? = null
    private var currentAdOverlayList: List<AdOverlayData>? = null
    private var isInitialized = false

    init {
        val view = inflate(context, LayoutRes.circle_progressbar_counter, this)
        bindViews(view)
    }

    /**
     * currentAdOverlayData is not cleared here, so if the next break starts with the same overlay
     * type as the last one, applyOverlay does not run for it.
     */
    fun resetInitialization() {
        isInitialized = false
    }

    /**
     * brandColor is used as a color resource id; null keeps the current button tint.
     */
    fun applyTranslations(brandColor: Int?, getTranslation: (String) -> String) {
        skipIn?.text = getTranslation("sg.ui.ad.skip_label")
        skipButton?.apply {
            brandColor?.let { backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, it)) }
            text = getTranslation("sg.ui.action.skip")
        }
    }

    fun updateProgress(adBreakData: NorvatorAdBreakData, isLiveStream: Boolean) {
        initAdBreak(adBreakData.adBreakData, isLiveStream)
        // When no overlay covers the current position, the method returns and the views keep their
        // last state.
        val adOverlay = findActiveOverlay(adBreakData) ?: return

        // Example: countdown.end 15000 and streamProgress 9500 give 5500 ms, which the counter
        // shows as 5.
        val counterValue = adOverlay.countdown.end - adBreakData.streamProgress
        // The bar shows remaining time against the max set from progressbar.duration, so it
        // empties as the overlay runs.
        val progressBarValue = adOverlay.progressbar.end - adBreakData.streamProgress
        progressBar?.progress = progressBarValue.toInt()

        // This runs after findActiveOverlay, so it replaces the full-duration counter that
        // applyOverlay may have just set.
        setupCounter(counterValue)
        setupSkipInfo(adOverlay)
    }

    fun setSkipClickListener(onClickListener: OnClickListener) {
        skipButton?.setOnClickListener(onClickListener)
    }

    private fun initAdBreak(adBreak: AdBlock, isLiveStream: Boolean) {
        if (isInitialized) return
        isInitialized = true
        currentAdOverlayList = AdOverlayParser.parseAdOverlay(adBreak, isLiveStream)
        counter?.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }

    private fun bindViews(view: View) {
        progressBar = view.findViewById(IdRes.progress_bar)
        counter = view.findViewById(IdRes.counter)
        skipIn = view.findViewById(IdRes.skip_in)
        skipButton = view.findViewById<MaterialButton>(IdRes.skip_button).apply {
            icon = IconDrawable.Builder(context, "e9b8").build()
        }
    }

    private fun findActiveOverlay(adBreakData: NorvatorAdBreakData): AdOverlayData? {
        // The window is start-inclusive and end-exclusive, and the first match wins: with [0,5000)
        // and [5000,15000), progress 5000 picks the second.
        return currentAdOverlayList?.firstOrNull {
            adBreakData.streamProgress >= it.startPosition && adBreakData.streamProgress < it.endPosition
        }?.also {
            if (it.type != currentAdOverlayData?.type) {
                applyOverlay(it)
                currentAdOverlayData = it
            }
        }
    }

    private fun applyOverlay(adOverlay: AdOverlayData) {
        progressBar?.max = adOverlay.progressbar.duration.toInt()
        setupCounter(adOverlay.countdown.duration)
        applyProgressStyle(adOverlay.type)
        updateCounterColor(adOverlay.type == AdOverlayType.SKIP)
    }

    private fun setupCounter(timeLeft: Long) {
        // Conversion truncates toward zero, so -999 ms becomes 0 and is shown as 1; only -1000 ms
        // or less hides the view.
        var counterValue = TimeUnit.MILLISECONDS.toSeconds(timeLeft)
        when {
            counterValue < 0 -> {
                visibility = View.INVISIBLE
                return
            }
            counterValue == 0L -> counterValue = 1
        }

        visibility = View.VISIBLE
        // 91 seconds shows "90+", while 90 shows "90".
        val counterValueString = if (counterValue > MAX_COUNT) MAX_COUNT_STRING else counterValue.toString()
        counter?.apply {
            text = counterValueString
            visibility = View.VISIBLE
        }
    }

    private fun setupSkipInfo(adOverlay: AdOverlayData) {
        when (adOverlay.type) {
            AdOverlayType.SKIP -> {
                skipIn?.visibility = View.GONE
                skipButton?.visibility = View.VISIBLE
            }
            AdOverlayType.SKIP_IN_COUNTDOWN -> {
                skipButton?.visibility = View.GONE
                skipIn?.visibility = View.VISIBLE
            }
            AdOverlayType.TOTAL_COUNTDOWN -> {
                skipIn?.visibility = View.GONE
                skipButton?.visibility = View.GONE
            }
            else -> Unit
        }
    }

    private fun updateCounterColor(changeToGrey: Boolean) {
        val counterColor = if (changeToGrey) ColorRes.counter_text_grey else ColorRes.counter_text_default
        counter?.setTextColor(ContextCompat.getColor(context, counterColor))
    }

    private fun applyProgressStyle(type: AdOverlayType) {
        // Once the skip style is applied, later overlay types do not change the drawable.
        if (isProgressbarGray) return
        val res = when (type) {
            AdOverlayType.SKIP -> {
                isProgressbarGray = true
                DrawableRes.progress_skip
            }
            AdOverlayType.SKIP_IN_COUNTDOWN -> DrawableRes.progress_skip_in_countdown
            AdOverlayType.TOTAL_COUNTDOWN -> DrawableRes.progress_default
            else -> DrawableRes.progress_default
        }
        progressBar?.progressDrawable = AppCompatResources.getDrawable(context, res)
    }

    companion object {
        private const val MAX_COUNT = 90
        private const val MAX_COUNT_STRING = "90+"
    }
}

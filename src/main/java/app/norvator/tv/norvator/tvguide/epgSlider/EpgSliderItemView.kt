/*
 * Binds an EpgSliderItemModel onto one inflated slider row. setDataModel is the entry point: it
 * optionally shows channel info, then shows either the program-image group or the action-icon
 * group, and fills in progress, title, reminder, recording state, subtitle and click listeners.
 * The recording flag arrives asynchronously; its subscription is kept in hasRecordingDisposable
 * and is cancelled when a new lookup starts and on detach. Every child is looked up by id with !!,
 * so the inflated layout must contain all those ids or binding throws.
 */
package app.norvator.tv.norvator.tvguide.epgSlider

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import app.norvator.tv.norvator.ExApplication
import nl.streamgroup.skylinkcz.R.id as ViewIds
import app.norvator.tv.norvator.common.ImageLoader
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.listeners.ProgramFinishListener
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.network.PlaceholderProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import nl.streamgroup.skylinkcz.R

class EpgSliderItemView : FrameLayout {

    /**
     * All three constructors do the same setup: width MATCH_PARENT (-1) and height WRAP_CONTENT
     * (-2), then inflate the row layout into this frame.
     */
    constructor(context: Context) : super(context) {
        setLayoutParams(FrameLayout.LayoutParams(-1, -2))
        View.inflate(context, R.layout.epg_slider_item, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setLayoutParams(FrameLayout.LayoutParams(-1, -2))
        View.inflate(context, R.layout.epg_slider_item, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setLayoutParams(FrameLayout.LayoutParams(-1, -2))
        View.inflate(context, R.layout.epg_slider_item, this)
    }

    /**
     * Can be called again on the same view to rebind. Each call replaces the click listeners and
     * re-evaluates every visibility it sets.
     */
    fun setDataModel(epgSliderItemModel: EpgSliderItemModel) {
        if (epgSliderItemModel.showChannelInfo()) {
            setChannelInfo(epgSliderItemModel)
        }

        if (epgSliderItemModel.hasProgramImage()) {
            setProgramImage(epgSliderItemModel)
        } else {
            setActionIcons(epgSliderItemModel)
        }

        setProgressData(epgSliderItemModel)

        // With no program info or a null title, the text falls back to the "no EPG data" string
        // when isNoEpgData is true, and to the "loading program" string otherwise.
        findViewById<TextView>(ViewIds.program_title)!!.text = epgSliderItemModel.programInfo()?.title()
            ?: resources.getString(if (epgSliderItemModel.isNoEpgData()) R.string.epg_slider_no_epg_data_available else R.string.epg_slider_loading_program)

        // A missing program counts as having no reminder, because null is compared against true.
        findViewById<ImageView>(ViewIds.reminder_icon)!!.visibility = if (epgSliderItemModel.programInfo()?.isReminderSet() == true) View.VISIBLE else View.GONE

        updateRecordingIcon(epgSliderItemModel)

        findViewById<TextView>(ViewIds.subtitle_first)!!.text = epgSliderItemModel.programInfo()?.subtitle() ?: ""

        setOnClickActions(epgSliderItemModel)
    }

    /**
     * Holds the in-flight recording-state subscription so that it can be cancelled.
     */
    private var hasRecordingDisposable: Disposable? = null

    private fun updateRecordingIcon(e: EpgSliderItemModel) {
        if (e.programInfo() == null) {
            findViewById<ImageView>(ViewIds.recording_icon)!!.visibility = View.GONE
            return
        }

        // Disposing the earlier subscription first stops a result for a previous model from
        // changing this icon after a rebind.
        hasRecordingDisposable?.dispose()
        // The lookup runs on the io scheduler, and the result is applied on the main thread
        // because it touches views.
        hasRecordingDisposable = e.programInfo()?.recordingState()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onSuccess = { status ->
                // A non-zero state means the program has a recording
                if (status != 0) {
                    findViewById<ImageView>(ViewIds.recording_icon)!!.visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ViewIds.recording_icon)!!.visibility = View.GONE
                }
            })
    }

    /**
     * Used when there is no program image. A resource id of 0 means no icon, so the whole action
     * group is hidden.
     */
    private fun setActionIcons(e: EpgSliderItemModel) {
        findViewById<Group>(ViewIds.program_image_group)!!.visibility = View.GONE

        if (e.actionIconRes() == 0) {
            findViewById<Group>(ViewIds.action_icon_group)!!.visibility = View.GONE
            return
        }

        bindActionIcon(e, findViewById(ViewIds.action_icon)!!)
        // SRC_IN keeps the icon's shape and alpha but paints it in the accent colour.
        findViewById<ImageView>(ViewIds.action_icon)!!.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.accent), PorterDuff.Mode.SRC_IN)
        findViewById<Group>(ViewIds.action_icon_group)!!.visibility = View.VISIBLE
    }

    /**
     * ProgramView receives a fresh Program holding only locId, start and end time. When it reports
     * that the program has finished, the program is cleared.
     */
    private fun setProgressData(e: EpgSliderItemModel) {
        if (e.programInfo()?.hasProgress() == true) {
            findViewById<ProgramView>(ViewIds.program_progress)!!.visibility = View.VISIBLE
            findViewById<ProgramView>(ViewIds.program_progress)!!.setProgram(Program().apply {
                e.programInfo()?.let {
                    this.locId = it.locId()
                    this.startTime = it.startTime()
                    this.endTime = it.endTime()
                }
            })

            findViewById<ProgramView>(ViewIds.program_progress)!!.setProgramFinishListener(object: ProgramFinishListener {
                override fun onProgramFinished(s: String?) {
                    findViewById<ProgramView>(ViewIds.program_progress)!!.setProgram(null)
                }

            })
        } else {
            // INVISIBLE keeps the bar's space in the layout, so the row does not change height or
            // shift.
            findViewById<ProgramView>(ViewIds.program_progress)!!.visibility = View.INVISIBLE
            findViewById<ProgramView>(ViewIds.program_progress)!!.setProgram(null)
        }
    }

    /**
     * LIVE and EMPTY_EPG items depend on isActive, and REPLAY items depend on isReplayable. For
     * example, a REPLAY item whose isReplayable is false is drawn at alpha 0.5, and any other kind
     * is drawn at 1.0.
     */
    private fun bindActionIcon(e: EpgSliderItemModel, view: ImageView) {
        view.setImageResource(e.actionIconRes())
        // Dim the icon when the action is not available
        view.alpha = when (e.programKind()) {
            EpgSliderItemModel.ProgramKind.LIVE -> if (e.isActive()) 1.0f else 0.5f
            EpgSliderItemModel.ProgramKind.REPLAY -> if (e.isReplayable()) 1.0f else 0.5f
            EpgSliderItemModel.ProgramKind.EMPTY_EPG -> if (e.isActive()) 1.0f else 0.5f
            else -> 1.0f
        }
    }

    /**
     * Only the button whose group setDataModel showed gets a listener. The channel button always
     * gets one.
     */
    private fun setOnClickActions(e: EpgSliderItemModel) {
        if (e.hasProgramImage()) {
            findViewById<View>(ViewIds.program_image_button)!!.setOnClickListener(ProgramImageClickListener(e))
        } else {
            findViewById<View>(ViewIds.action_button)!!.setOnClickListener(ActionClickListener(e))
        }
        findViewById<View>(ViewIds.channel_button)!!.setOnClickListener(ChannelClickListener(e))
    }

    private fun setChannelIcon(e: EpgSliderItemModel) {
        loadImage(findViewById(ViewIds.channel_icon)!!, e.channelLogoUrl(), null, null, PlaceholderProvider.channelPlaceholder(context))
    }

    private fun loadImage(imageView: ImageView, url: String?, drawable: Drawable?, errorUrl: String?, placeholder: Drawable?) {
        ImageLoader.loadImage(imageView, url, drawable, errorUrl, placeholder, null)
    }

    /**
     * Reuses the action icon as an overlay on the program image.
     */
    private fun setProgramImage(e: EpgSliderItemModel) {
        val view = findViewById<ImageView>(ViewIds.program_image_icon)!!
        bindActionIcon(e, view)
        findViewById<Group>(ViewIds.program_image_group)!!.visibility = View.VISIBLE
        findViewById<Group>(ViewIds.action_icon_group)!!.visibility = View.GONE

        // A channel-only item gets no URL. A live program (one with progress), or a missing
        // program, uses the channel's live image. Otherwise the program's own image is used.
        val url = if (e.isChannelOnly()) null else e.let {
            if (it.programInfo()?.hasProgress() == true || it.programInfo() == null) {
                UChannel.getLiveImageUrl(e.channelId(), ExApplication.getDataProvider())
            } else {
                it.programInfo()?.imageUrl()
            }
        }

        val placeholder = PlaceholderProvider.programPlaceholder(context, e.isChannelOnly())

        // A null or empty URL falls back to the channel logo, which also serves as the error URL.
        // For example, a channel-only item loads channelLogoUrl directly.
        loadImage(findViewById(ViewIds.program_image)!!, if (TextUtils.isEmpty(url)) e.channelLogoUrl() else url, null, e.channelLogoUrl(), placeholder)
    }

    private fun setChannelInfo(e: EpgSliderItemModel) {
        findViewById<Group>(ViewIds.channel_icon_group)!!.visibility = View.VISIBLE
        setChannelIcon(e)
        // The channel number is shown exactly as toString prints it.
        findViewById<TextView>(ViewIds.channel_number)!!.text = e.channelNumber().toString()
    }

    /**
     * Cancels a pending recording lookup so that its callback does not touch a view that has left
     * the window.
     */
    override fun onDetachedFromWindow() {
        hasRecordingDisposable?.dispose()
        super.onDetachedFromWindow()
    }
}

/*
 * Shows the program now airing on a channel and counts down its remaining minutes once a minute.
 * The view builds a NowOnTvPresenter and passes it a Maybe that completes when the view leaves the
 * window. The presenter is driven through bind and answers with showNowOnTv or hide. When the view
 * model reports that the program finished, the view rebinds the presenter with the stored channel,
 * manager and branding. So bind must run before that callback or showRecordings, because both read
 * lateinit fields.
 */
package app.norvator.tv.norvator.details2.now_on_tv

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.databinding.DetailsNowOnTvContainerViewBinding
import app.norvator.tv.norvator.details2.now_on_tv.NowOnTvContract.NowOnTvContractView
import app.norvator.tv.norvator.ds.models.BrandingSettings
import app.norvator.tv.norvator.ds.models.listeners.ProgramFinishListener
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.playback.PlaybackIntents
import app.norvator.tv.norvator.pvr.NpvrManager
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import nl.streamgroup.skylinkcz.R
import java.util.concurrent.TimeUnit

class NowOnTvView : FrameLayout, NowOnTvContractView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        detailsNowOnTvContainerViewBinding = DetailsNowOnTvContainerViewBinding.inflate(LayoutInflater.from(context), this, true)
        // The emitter is captured only when the presenter subscribes to the Maybe. Until then
        // onDetach stays null and a detach sends nothing.
        presenter = NowOnTvPresenter(this, ExApplication.getDataProvider(), Maybe.create { emitter -> onDetach = emitter })
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        detailsNowOnTvContainerViewBinding = DetailsNowOnTvContainerViewBinding.inflate(LayoutInflater.from(context), this, true)
        presenter = NowOnTvPresenter(this, ExApplication.getDataProvider(), Maybe.create { emitter -> onDetach = emitter })
    }

    private lateinit var detailsNowOnTvContainerViewBinding: DetailsNowOnTvContainerViewBinding
    private lateinit var presenter: NowOnTvPresenter

    private var timer: ProgramCountdownTimer? = null

    private var listener: ResultListener<Intent>? = null
    lateinit var channel: Channel
    lateinit var colorsFromBranding: BrandingSettings
    lateinit var npvrManager: NpvrManager

    /**
     * Rebinding makes the presenter fetch again, so the next airing program replaces the one that
     * just ended.
     */
    private val onProgramFinishListener = object : ProgramFinishListener {
        override fun onProgramFinished(programId: String) {
            refreshPresenter()
        }
    }

    // Emitter that tells the presenter the view has been detached
    private var onDetach: MaybeEmitter<Boolean>? = null


    /**
     * All four values are kept because refreshPresenter and showRecordings reuse them later
     * without new arguments.
     */
    fun bind(channel: Channel, npvrManager: NpvrManager, onNewContent: ResultListener<Intent>, branding: BrandingSettings) {
        this.channel = channel
        this.listener = onNewContent
        this.colorsFromBranding = branding
        this.npvrManager = npvrManager
        presenter.bind(channel, npvrManager, branding)
    }

    fun showRecordings(container: RecordingsContainer?) {
        // A null container is ignored rather than passed to the presenter.
        container?.let { presenter.showRecordings(it, channel, npvrManager) }
    }

    private fun refreshPresenter() {
        presenter.bind(channel, npvrManager, colorsFromBranding)
    }

    override fun showNowOnTv(nowOnTvVM: NowOnTvViewModel, program: Program, channel: Channel) {
        detailsNowOnTvContainerViewBinding.programNowOnTv.visibility = View.VISIBLE

        nowOnTvVM.setProgramFinishListener(onProgramFinishListener)
        detailsNowOnTvContainerViewBinding.viewModel = nowOnTvVM

        // The intent goes to the listener stored in bind. If that listener is null, a click does
        // nothing.
        detailsNowOnTvContainerViewBinding.setOnClickListener {
            listener?.give(PlaybackIntents.playbackIntent(context, channel))
        }

        detailsNowOnTvContainerViewBinding.description.setTextColor(colorsFromBranding.ellipsizeDescColorDef(program))

        // The first tick fires at start with the full remaining time, and minutes are truncated.
        // For example, 1,830,000 ms left gives 1,830,000 / 60,000 = 30, not 31. If endTime has
        // already passed, the countdown is not positive, so CountDownTimer goes straight to
        // onFinish and runningTillText is not set.
        timer = ProgramCountdownTimer(program.endTime - System.currentTimeMillis(), TimeUnit.MINUTES.toMillis(1), object : ResultListener<Long> {
            override fun give(millisUntilFinished: Long) {
                val minutesRemaining = (millisUntilFinished / TimeUnit.MINUTES.toMillis(1)).toInt()
                detailsNowOnTvContainerViewBinding.runningTillText =
                        String.format(context.getString(R.string.running_till), minutesRemaining.toString())
            }
        })
                .apply { start() }
    }

    override fun hide() {
        visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops further ticks from writing to a detached view. onSuccess then completes
        // the Maybe the presenter was given.
        timer?.cancel()
        onDetach?.onSuccess(true)
    }

    override fun getViewModel(): NowOnTvViewModel {
        return detailsNowOnTvContainerViewBinding.viewModel
    }

    /**
     * Adapts CountDownTimer ticks to a ResultListener. Here the interval is always one minute.
     */
    private class ProgramCountdownTimer(millisInFuture: Long, countDownInterval: Long, private val onTick: ResultListener<Long>) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            cancel()
        }

        override fun onTick(millisUntilFinished: Long) {
            onTick.give(millisUntilFinished)
        }

    }
}

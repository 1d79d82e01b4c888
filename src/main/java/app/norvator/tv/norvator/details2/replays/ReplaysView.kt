/*
 * A details-screen tab that lists a channel's replay programs in a vertical RecyclerView and turns
 * a tapped entry into a playback Intent for the listener passed to bindProgram. At construction it
 * builds a ReplaysPresenter with itself, the app data provider and a Maybe that succeeds with true
 * when the view leaves the window. The presenter reports back through showPrograms and
 * setProgramPlayingStatus, which forward to the adapter. Attaching to and detaching from the
 * window drives presenter.attach and detach. Every adapter call is null-safe, so anything sent
 * before initAdapter has run is dropped.
 */
package app.norvator.tv.norvator.details2.replays

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.details2.common.DetailsBaseView
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.playback.PlaybackIntents
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import nl.streamgroup.skylinkcz.R

class ReplaysView : DetailsBaseView, ReplaysContractView {

    /**
     * Assigned in the init block, so it is set by the time any constructor returns.
     */
    lateinit private var presenter: ReplaysPresenter
    /**
     * Set only once the presenter subscribes to the Maybe; while it is null, detaching sends no
     * signal.
     */
    private var onDetach: MaybeEmitter<Boolean>? = null
    /**
     * Replaced on each bindProgram; while it is null, tapping a replay does nothing.
     */
    private var onNewContentListener: ResultListener<Intent>? = null

    private var adapter: ReplaysAdapter? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        initPresenter()
    }

    private fun initPresenter() {
        // The emitter is kept so the presenter's Maybe succeeds once the view is detached
        presenter = ReplaysPresenter(this, ExApplication.getDataProvider(), Maybe.create<Boolean> { onDetach = it })
    }

    override fun getTitle(): String {
        return resources.getString(R.string.tab_replay_name)
    }

    override fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!

        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = false

        val dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_horizontal)
        // If the divider drawable cannot be loaded, the list is shown without separators.
        dividerDrawable?.let {
            recyclerView.addItemDecoration(ReplaysDividerDecoration(it))
        }
    }

    override fun initAdapter() {
        // Each tap builds a playback intent for that program on its channel, passing true as the
        // last argument.
        adapter = ReplaysAdapter{ channel, program -> onNewContentListener?.give(PlaybackIntents.createPlaybackIntent(context, program, channel, true))}
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
    }

    fun bindProgram(program: Program, channel: Channel, onNewContentListener: ResultListener<Intent>?, playerStatusSubject: io.reactivex.subjects.Subject<Boolean>) {
        this.onNewContentListener = onNewContentListener

        // Marks the bound program in the list by its locId; this is lost if the adapter does not
        // exist yet.
        adapter?.setCurrentLocId(program.locId)
        presenter.bind(program, channel, playerStatusSubject)
    }

    override fun showPrograms(programs: List<Program>, channel: Channel, hasPurchasePermission: Boolean, earliestProgramsPosition: Int) {
        // Permission and earliest position are applied before setPrograms so they are already in
        // place when the new list arrives.
        adapter?.setHasPurchasePermission(hasPurchasePermission)
        adapter?.setEarliestProgramsPosition(earliestProgramsPosition)
        adapter?.setPrograms(programs, channel)
    }

    override fun setProgramPlayingStatus(isPlaying: Boolean) {
        adapter?.setProgramPlayingStatus(isPlaying)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attach()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
        // Signalled after presenter.detach; a Maybe delivers at most one value, so a later call on
        // the same emitter has no effect.
        onDetach?.onSuccess(true)
    }
}

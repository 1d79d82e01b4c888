/*
 * Shows one channel's programs as a vertical list in the slot-machine guide and keeps it in time
 * with the other rows through a shared PublishSubject of ScrollTimestampEvent. The presenter loads
 * the programs and calls back into showPrograms, the empty-view methods and the loading methods.
 * bind must come before any events are handled: it clears the list, records the channel and
 * subscribes to the subject. When the user drags this list, onScrolled turns the row at the centre
 * line into a timestamp and publishes it. Other rows scroll to that time, and
 * scrollingChannelNumber records which row is driving so that the following rows stay silent.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import nl.streamgroup.skylinkcz.R as ViewIds
import app.norvator.tv.norvator.common.ui.CenterItemLayoutManager
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.tvguide.slotMachineGuide.ScrollTimestampEvent
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineGuideActivity
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineViewModel
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicReference
import nl.streamgroup.skylinkcz.R

class SlotMachineGuideProgramsItemView : FrameLayout, ProgramsItemContract.View {
    private var presenter: ProgramsItemPresenter
    private lateinit var adapter: ProgramsAdapter

    private var scrollTimeStampDisposable: Disposable? = null
    private var scrollTimeStampSubject: io.reactivex.subjects.PublishSubject<ScrollTimestampEvent>? = null
    internal var onDetach: MaybeEmitter<Boolean>? = null
    private var viewModel: SlotMachineViewModel? = null
    private var viewTimestamp: Long = 0L
    /**
     * Starts at -2 while scrollingChannelNumber starts at -1, so the two never match before bind
     * and an unbound view never publishes from onScrolled.
     */
    private var channelNumber: Int = -2
    private var scrollingChannelNumber: Int = -1
    private var channel: Channel? = null
    /**
     * Half the recycler's height, set in alignCenterItem. It is the y used to pick the child under
     * the centre line, and it stays 0 until that posted update runs.
     */
    internal var centerPositionHeight: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The recycler is set up before the adapter is attached to it, and the presenter is created
     * last because it receives this view.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, getLayoutResId(), this)
        setupRecyclerView()
        setupAdapter()
        presenter = ProgramsItemPresenter(this, ExApplication.getDataProvider(), Maybe.create(SlotMachineGuideProgramsItemViewClosure(this)))
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, getLayoutResId(), this)
        setupRecyclerView()
        setupAdapter()
        presenter =
            ProgramsItemPresenter(this, ExApplication.getDataProvider(), Maybe.create(SlotMachineGuideProgramsItemViewClosure(this)))
    }

    /**
     * Ends only the subscription to the shared subject made by the latest bind.
     */
    fun dispose() {
        scrollTimeStampDisposable?.dispose()
    }


    fun bind(channel: Channel, rowIndex: Long, scrollTimeStampSubject: io.reactivex.subjects.PublishSubject<ScrollTimestampEvent>, viewTimestamp: Long, viewModel: SlotMachineViewModel?) {
        // Resetting the scroll owner means a reused view does not keep publishing as the channel
        // it showed before.
        scrollingChannelNumber = -1
        channelNumber = channel.number
        this.channel = channel
        this.scrollTimeStampSubject = scrollTimeStampSubject
        channelNumber = channel.number
        this.viewTimestamp = viewTimestamp
        this.viewModel = viewModel
        // Clearing the list brings itemCount to 0 until showPrograms, so handleScrollTimestamp
        // ignores events that arrive in the meantime.
        adapter.submitList(null)
        presenter.bind(channel, rowIndex, viewTimestamp)

        scrollTimeStampDisposable = scrollTimeStampSubject.subscribe(::handleScrollTimestamp)
        (context as SlotMachineGuideActivity).observeActivity(2).subscribe {
            if (adapter.itemCount != 0) {
                adapter.refreshCenterItem()
            }
        }
    }

    /**
     * PositionEvents, which this class itself emits, are ignored here. Example: the user drags row
     * 5, so ACTION_DOWN sets its owner to 5 and it publishes ChannelScrollEvent(t, 5). Row 7
     * records owner 5, scrolls to t, and its onScrolled stays silent because 5 ≠ 7. Row 5 gets its
     * own event back and returns early.
     */
    private fun handleScrollTimestamp(timestampEvent: ScrollTimestampEvent) {
        if (timestampEvent is ScrollTimestampEvent.CenterEvent || timestampEvent is ScrollTimestampEvent.ChannelScrollEvent) {
            if (adapter.itemCount == 0) {
                return
            }
            if (timestampEvent is ScrollTimestampEvent.CenterEvent) {
                // Stops any running fling so it does not carry the list away from the requested
                // time.
                findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!.stopScroll()
            }
            if (timestampEvent is ScrollTimestampEvent.ChannelScrollEvent) {
                scrollingChannelNumber = timestampEvent.channelNumber
                // The scroll came from this channel's own list, which is already in place
                if (scrollingChannelNumber == channelNumber) {
                    return
                }
            }
            viewTimestamp = timestampEvent.timestamp
            scrollToTimestamp(viewTimestamp, false)
        }
    }

    private fun scrollToTimestamp(timestamp: Long, scrollToDetail: Boolean) {
        val scrollPosition = AtomicReference<Int?>()
        scrollPosition.set(adapter.findPositionForTimestamp(timestamp))
        var scrollOffset = 0
        // When findPositionForTimestamp yields -1, the list falls back to the findPositionAfter
        // position and that item's own offset. Otherwise the offset is computed within the found
        // item, with scrollToDetail passed through.
        when (scrollPosition.get()) {
            -1 -> {
                scrollPosition.set(adapter.findPositionAfter(timestamp))
                scrollOffset = adapter.getScrollOffset(scrollPosition.get()!!)
            }
            else -> {
                scrollOffset = adapter.getScrollOffsetForTimestamp(timestamp, scrollToDetail)
            }
        }
        val layoutManager = findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!.layoutManager as LinearLayoutManager
        // Posted rather than run directly, so the scroll happens on a later turn of the main
        // thread.
        post(ScrollToPositionRunnable(layoutManager, scrollPosition, scrollOffset))
    }

    private fun setupRecyclerView() {
        val layoutManager = CenterItemLayoutManager(context, RecyclerView.VERTICAL)
        with(findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!) {
            setLayoutManager(layoutManager)
            post(CenterScrollRunnable(this, this@SlotMachineGuideProgramsItemView, layoutManager))
            isNestedScrollingEnabled = true
            addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    // A finger going down makes this row the scroll owner, so the scrolls that
                    // follow are published. A settling fling is stopped so that the touch takes
                    // hold of the list.
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        scrollingChannelNumber = channelNumber
                        if (rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                            rv.stopScroll()
                        }
                    }
                    // Returning false never intercepts, so the recycler's normal drag handling
                    // still runs.
                    return false
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            })
            setOnTouchListener { _, _ -> false }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (scrollingChannelNumber == channelNumber) {
                        // Nothing is published when no child lies under the left edge at the
                        // centre height.
                        val view = recyclerView.findChildViewUnder(recyclerView.left.toFloat(), centerPositionHeight.toFloat()) ?: return
                        val position = recyclerView.getChildAdapterPosition(view)
                        // The adapter derives the time from the item position, its top y and the
                        // centre height. That time is both broadcast to other rows and used for
                        // the position flags.
                        viewTimestamp = this@SlotMachineGuideProgramsItemView.adapter.timestampAt(position, view.y.toInt(), centerPositionHeight)
                        scrollTimeStampSubject?.onNext(ScrollTimestampEvent.ChannelScrollEvent(viewTimestamp, channelNumber))
                        emitScrollEvent(position, viewTimestamp)
                    }
                }
            })
        }
    }

    // The flags tell whether the centered program is the first and/or the last one of the list
    private fun emitScrollEvent(position: Int, timestamp: Long) {
        // The order of the cases matters. With 10 items, position 0 gives (true, false) and
        // position 9 gives (false, true). A single item at position 0 hits the position == 0 case
        // and gives (true, false). An empty list or position -1 gives (true, true).
        when {
            adapter.itemCount == 0 || position == -1 -> {
                scrollTimeStampSubject?.onNext(ScrollTimestampEvent.PositionEvent(timestamp, true, true))
            }
            position == 0 -> {
                scrollTimeStampSubject?.onNext(ScrollTimestampEvent.PositionEvent(timestamp, true, false))
            }
            position == adapter.itemCount - 1 -> {
                scrollTimeStampSubject?.onNext(ScrollTimestampEvent.PositionEvent(timestamp, false, true))
            }
            else -> {
                scrollTimeStampSubject?.onNext(ScrollTimestampEvent.PositionEvent(timestamp, false, false))
            }
        }
    }

    private fun setupAdapter() {
        // The adapter's callback re-scrolls to the current viewTimestamp with scrollToDetail set
        // to true.
        adapter = ProgramsAdapter(context) { scrollToTimestamp(viewTimestamp, true) }
        findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!.adapter = adapter
    }

    override fun showPrograms(programs: List<Program>, rowIndex: Long, channel: Channel) {
        adapter.setViewModel(viewModel)
        adapter.setPrograms(programs, channel)
        alignCenterItem()

        // rowIndex is passed on as the CenterEvent's timestamp, and a value of 0 or less skips the
        // jump.
        if (rowIndex > 0) {
            handleScrollTimestamp(ScrollTimestampEvent.CenterEvent(rowIndex))
        }
    }

    private fun alignCenterItem() {
        val layoutManager = findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!.layoutManager as CenterItemLayoutManager
        // The update is posted so the height is read after layout, for example a height of 800
        // gives a centerOffset and centerPositionHeight of 400. It is skipped when the offset
        // already matches.
        if (layoutManager.centerOffset != findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!.height / 2) {
            findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!.post {
                centerPositionHeight = findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!.height / 2
                layoutManager.centerOffset = findViewById<RecyclerView>(ViewIds.id.vertical_recycler_view)!!.height / 2
            }
        }
    }

    override fun showEmptyView() {
        findViewById<LinearLayout>(ViewIds.id.empty_view)!!.visibility = View.VISIBLE
        channel?.let {
            val playChannelButton = findViewById<AppCompatButton>(ViewIds.id.play_channel_button)!!
            // The play button appears only when the channel can be played by the user and has a
            // stream.
            if (it.canUserPlayIt && it.hasStream) {
                playChannelButton.visibility = View.VISIBLE
                playChannelButton.setOnClickListener(PlayChannelClickListener(it, this))
            }
        }
    }

    override fun hideEmptyView() {
        findViewById<LinearLayout>(ViewIds.id.empty_view)!!.visibility = View.GONE
        // Both the visibility and the click listener are reset, so a reused view does not keep an
        // earlier channel's play action.
        findViewById<AppCompatButton>(ViewIds.id.play_channel_button)!!.visibility = View.GONE
        findViewById<AppCompatButton>(ViewIds.id.play_channel_button)!!.setOnClickListener(null)
    }

    override fun showLoading() {
        findViewById<ContentLoadingProgressBar>(ViewIds.id.progressBar)!!.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<ContentLoadingProgressBar>(ViewIds.id.progressBar)!!.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Reports the detach to whatever emitter has been assigned to onDetach. Nothing happens if
        // none is set.
        onDetach?.onSuccess(true)
    }

    companion object {
        fun getLayoutResId() = R.layout.slot_machine_guide_programs_item_view
    }
}

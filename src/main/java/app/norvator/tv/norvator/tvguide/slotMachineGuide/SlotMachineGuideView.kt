/*
 * Shows one horizontally scrolled column per channel, each a title above a
 * SlotMachineGuideProgramsItemView. attachTo places the view and loads the channels off the main
 * thread. Each bound column gets the shared scroll subject and the view model. While attached,
 * every event on the subject stores its moment in the view model, so columns bound later start at
 * the latest moment. Detaching clears all subscriptions, including a pending channel load.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.tvguide.ChannelTabImpl
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import nl.streamgroup.skylinkcz.R

/**
 * The slot-machine guide: a column per channel (from the backend) with its programmes of the day; the
 * columns scroll together by time, through one subject of scroll events that every column follows.
 */
class SlotMachineGuideView(private val activity: Activity) : RecyclerView(activity) {

    private val dp = ExApplication.getDataProvider()
    /**
     * A PublishSubject replays nothing, so a column bound after an event learns the current moment
     * from the view model, not from the subject.
     */
    private val scrollEvents = PublishSubject.create<ScrollTimestampEvent>()
    private val viewModel = SlotMachineViewModel()
    private val columns = ColumnsAdapter()
    private val disposables = CompositeDisposable()
    private var coordinatorLayout: CoordinatorLayout? = null
    private var channels: List<Channel> = emptyList()

    init {
        id = R.id.slotMachineGuide
        layoutManager = LinearLayoutManager(activity, HORIZONTAL, false)
        adapter = columns
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribed here and cleared in onDetachedFromWindow. clear() leaves the
        // CompositeDisposable usable, so re-attaching subscribes again.
        disposables.add(scrollEvents.subscribe { viewModel.centerTimestamp = it.timestamp })
    }

    fun attachTo(coordinatorLayout: CoordinatorLayout?, contentLayout: ViewGroup) {
        this.coordinatorLayout = coordinatorLayout
        // Keeps the view from being added twice when attachTo is called again; the channels reload
        // either way.
        if (parent == null) contentLayout.addView(this)
        loadChannels()
    }

    private fun loadChannels() {
        disposables.add(ChannelTabImpl(dp, false, true).channels(emptyList())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                channels = it
                columns.notifyDataSetChanged()
            }, {
                // On failure the previous channel list stays, and the snackbar shows only when a
                // coordinator layout was given.
                coordinatorLayout?.let { layout -> Snackbar.make(layout, R.string.channels_load_error, Snackbar.LENGTH_LONG).show() }
            }))
    }

    /**
     * Reminders and recordings rebind the existing columns. Favourites and offers can change which
     * channels are listed, so they reload the list.
     */
    fun refreshReminders() = columns.notifyDataSetChanged()

    fun refreshRecordings() = columns.notifyDataSetChanged()

    fun refreshFavorites() = loadChannels()

    fun refreshOffers() = loadChannels()

    override fun onDetachedFromWindow() {
        disposables.clear()
        super.onDetachedFromWindow()
    }

    private inner class ColumnsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val column = LinearLayout(parent.context)
            column.orientation = LinearLayout.VERTICAL
            column.layoutParams = RecyclerView.LayoutParams(parent.resources.getDimensionPixelSize(R.dimen.slotMachineColumnWidth),
                RecyclerView.LayoutParams.MATCH_PARENT)
            // onBindViewHolder reads the children by index: 0 is the title, 1 the programmes.
            column.addView(TextView(parent.context))
            column.addView(SlotMachineGuideProgramsItemView(parent.context),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            return object : RecyclerView.ViewHolder(column) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val channel = channels[position]
            val column = holder.itemView as LinearLayout
            (column.getChildAt(0) as TextView).text = channel.title
            val programs = column.getChildAt(1) as SlotMachineGuideProgramsItemView
            // A holder is reused for other channels, so its programmes view is disposed before
            // each new bind.
            programs.dispose()
            programs.bind(channel, viewModel.centerTimestamp, scrollEvents, viewModel.centerTimestamp, viewModel)
        }

        override fun getItemCount() = channels.size
    }
}

/*
 * Builds the guide slider as a vertical layout with a TimeLineView above a RecyclerView of channel
 * cards. bindLayouts attaches the view, loads the channels and subscribes to the time line.
 * showMoment handles each moment: when the day changes it fetches that day's programmes, one
 * request per channel, then redraws the cards. On bind, modelAt builds each card's model from the
 * shared channels, the programs map, timestamp and the cached recordings. Every subscription goes
 * into one CompositeDisposable, which is cleared when the view leaves the window.
 */
package app.norvator.tv.norvator.tvguide.epgSlider

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.base.HostActivity
import app.norvator.tv.norvator.pvr.NpvrManager
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.playback.PlaybackIntents
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import nl.streamgroup.skylinkcz.R
import org.joda.time.LocalDate

/**
 * The TV guide slider: the time line on top, below it one card per channel with the programme it airs
 * at the time line's moment. Channels and programmes (one day per channel) come from the backend's EPG.
 */
class EpgSliderView(private val activity: Activity) : LinearLayout(activity) {

    private val dp = ExApplication.getDataProvider()
    private val timeLine = TimeLineView(activity, null)
    private val list = RecyclerView(activity)
    private val adapter = SliderAdapter()
    private val disposables = CompositeDisposable()
    private var coordinatorLayout: CoordinatorLayout? = null
    private val npvr = NpvrManager.create(dp, activity as? HostActivity)
    /** The user's recordings, read once for all cards until they change. */
    private var recordings = npvr.getRecordings().cache()

    private var channels: List<Channel> = emptyList()
    /** Programmes per station id, for the day that is loaded. */
    private val programs = HashMap<Long, List<Program>>()
    private var day: LocalDate? = null
    var timestamp: Long = System.currentTimeMillis()
        private set

    init {
        orientation = VERTICAL
        addView(timeLine, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun bindLayouts(coordinatorLayout: CoordinatorLayout, contentLayout: ViewGroup) {
        this.coordinatorLayout = coordinatorLayout
        // A view that already has a parent is not added again, since addView would throw for it.
        if (parent == null) contentLayout.addView(this)
        loadChannels()
        // Moments are handled on the main thread because showMoment changes state that the adapter
        // reads while binding.
        disposables.add(timeLine.timeLineObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { showMoment(it) })
    }

    private fun loadChannels() {
        disposables.add(dp.epg().epg().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ epg ->
                channels = epg.channels
                programs.clear()
                // Clearing day makes showMoment fetch programmes for the new channel list even
                // when the day is the same. This happens after favourites change, or when a moment
                // arrived before any channels did.
                day = null
                showMoment(timestamp)
            }, { showError() }))
    }

    /** Shows what airs at [time]; loads the programmes of its day first when that day is not loaded. */
    private fun showMoment(time: Long) {
        timestamp = time
        val ofDay = LocalDate(time)
        // Moving within one day only re-picks programmes from the map. Crossing midnight, say from
        // 23:50 to 00:10, clears the map and starts one request per channel for the new day.
        if (ofDay != day) {
            day = ofDay
            programs.clear()
            val from = ofDay.toDateTimeAtStartOfDay().millis
            val to = ofDay.plusDays(1).toDateTimeAtStartOfDay().millis
            channels.forEach { channel ->
                disposables.add(dp.epg().programs(channel.langStationId, from, to)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ list ->
                        if (day == ofDay) {
                            programs[channel.langStationId] = list
                            adapter.notifyItemChanged(channels.indexOf(channel))
                        }
                    }, { showError() }))
            }
        }
        // Rebinds every card, so each one picks the programme airing at the new timestamp from
        // whatever is already loaded.
        adapter.notifyDataSetChanged()
    }

    private fun showError() {
        coordinatorLayout?.let { Snackbar.make(it, R.string.epg_slider_no_epg_data_available, Snackbar.LENGTH_LONG).show() }
    }

    /** The model of the card of [channel] at the current moment. */
    fun modelAt(channel: Channel): EpgSliderItemModel {
        val loaded = programs[channel.langStationId]
        // If a channel's programmes are loaded but none covers timestamp, the card gets a null
        // program with loaded true and shows no EPG data.
        val program = loaded?.firstOrNull { it.startTime <= timestamp && timestamp < it.endTime }
        // The programme is picked at the time line's moment. The real current time is passed
        // separately so the card can judge live, past or future.
        return EpgSliderItemModel(channel, program, loaded != null, System.currentTimeMillis(), ::play, recordings)
    }

    /** Opens the player: [channel] live, or [program] of it from its start. */
    private fun play(channel: Channel, program: Program?) {
        activity.startActivity(program?.let { PlaybackIntents.createPlaybackIntent(activity, it, channel, true) }
            ?: PlaybackIntents.createIntent(activity, channel))
    }

    fun onRemindersChanged() = adapter.notifyDataSetChanged()

    fun onRecordingsChanged() {
        // A new cached request replaces the old one, so the models built on the rebind that
        // follows read the changed recordings.
        recordings = npvr.getRecordings().cache()
        adapter.notifyDataSetChanged()
    }

    fun onFavoritesChanged() = loadChannels()

    override fun onDetachedFromWindow() {
        // Clearing, rather than disposing, lets the same container take new subscriptions if
        // bindLayouts runs again after the view is reattached.
        disposables.clear()
        super.onDetachedFromWindow()
    }

    private inner class SliderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(EpgSliderItemView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            (holder.itemView as EpgSliderItemView).setDataModel(modelAt(channels[position]))

        override fun getItemCount() = channels.size
    }
}

/*
 * Shows the recorder's storage in three text lines and a list of recordings. onCreate puts the
 * layout under the title, runs storage() on the io scheduler and hands its result to show() on the
 * main thread. The running request is kept in load and disposed in onDestroy, so no result reaches
 * a destroyed screen. duration() formats every value as hours and minutes.
 */
package app.norvator.tv.norvator.pvr.storage

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.models.recording.URecording
import app.norvator.tv.norvator.pvr.LpvrRecordingsProvider
import app.norvator.tv.norvator.pvr.NpvrManager
import app.norvator.tv.norvator.pvr.PvrReceiverFilters
import app.norvator.tv.norvator.tv.adapters.RecyclerAdapter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import nl.streamgroup.skylinkcz.R

/**
 * The recorder's storage: total, used and free recording time, and the recordings that take it, largest
 * first (the network recorder's from the backend, the box's from its recorder).
 */
class StorageActivity : BaseActivity() {

    /**
     * total and used are in seconds, as are the Long halves of recordings (title to length);
     * duration() reads them all that way.
     */
    private class Storage(val total: Long, val used: Long, val recordings: List<Pair<String, Long>>)

    private var load: Disposable? = null

    override fun getPageName(): String = "pvrstorage_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTitle(R.string.storage_title, false, layoutInflater.inflate(R.layout.activity_storage, null))
        // On any failure only the total line shows the error text, and the other views keep what
        // the layout gives them.
        load = storage().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(it) }, { findViewById<TextView>(R.id.storage_total)!!.setText(R.string.unknown_error_message) })
    }

    private fun storage(): Single<Storage> {
        val dp = ExApplication.getDataProvider()
        // This picks the box recorder; every other case falls through to the network recorder
        // below.
        if (PvrReceiverFilters.isLpvr(dp)) {
            val box = LpvrRecordingsProvider.create(dp, this)
            // zip waits for both requests and fails if either fails. A recording's length is its
            // end minus its start in ms, over 1000: for example 5,400,000 ms gives 5400 s.
            return Single.zip(box.getStorage(), box.getRecordings(), BiFunction { storage, recordings ->
                Storage(storage.total, storage.used, recordings.map { it.title to (it.endTime - it.startTime) / 1000 })
            })
        }
        val npvr = NpvrManager.create(dp, this)
        // total is the user's time limit, and used is summed from the recordings. Each programme's
        // duration is in ms and is divided by 1000 here.
        return Single.zip(npvr.getRecordings(), npvr.getRecordedPrograms(), BiFunction { container, programs ->
            Storage(container.durationLimit, URecording.getUsedTimeInSeconds(container.recordings),
                programs.map { it.title to it.duration / 1000 })
        })
    }

    private fun show(storage: Storage) {
        findViewById<TextView>(R.id.storage_total)!!.text = getString(R.string.storage_total, duration(storage.total))
        findViewById<TextView>(R.id.storage_used)!!.text = getString(R.string.storage_used, duration(storage.used))
        // The free time is clamped at zero when used exceeds total, so total 3600 with used 4000
        // shows 0.
        findViewById<TextView>(R.id.storage_available)!!.text =
            getString(R.string.recordings_available_time, duration(maxOf(storage.total - storage.used, 0)))
        val list = findViewById<RecyclerView>(R.id.storage_recordings)!!
        list.layoutManager = LinearLayoutManager(this)
        // The list is largest first; equal lengths keep their loaded order, because the sort is
        // stable.
        list.adapter = RecyclerAdapter(storage.recordings.sortedByDescending { it.second }
            .map { RecyclerAdapter.Item(it.first, duration(it.second)) })
    }

    /**
     * Seconds are split into whole hours and leftover minutes, and spare seconds are dropped: 5400
     * gives 1 and 30, 59 gives 0 and 0.
     */
    private fun duration(seconds: Long) = getString(R.string.recordings_duration, seconds / 3600, seconds % 3600 / 60)

    override fun onDestroy() {
        load?.dispose()
        super.onDestroy()
    }
}

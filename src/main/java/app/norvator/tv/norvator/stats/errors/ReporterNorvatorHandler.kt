/*
 * Builds a JSON array of serialized error entries and posts them to the error API in one batch
 * once a delay has passed. The delay comes from the server parameters. The first error added while
 * no Handler exists starts the timer. When the timer fires, the batch is sent and the list and
 * Handler are cleared. Lifecycle stop events cancel a pending timer but keep the queued errors,
 * and start events schedule the timer again if any errors are waiting.
 */
package app.norvator.tv.norvator.stats.errors

import android.os.Handler
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.norvator.tv.norvator.ExApplication

import com.google.gson.JsonArray

import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Collects error reports and sends them in batches after a server-configured delay.
 */
object ReporterNorvatorHandler : LifecycleObserver {

    private const val TAG = "ErrorReporter"
    /**
     * Null until the first error arrives, and reset to null after each send.
     */
    private var errorNorvatorList: JsonArray? = null
    /**
     * A non-null value means a send is already scheduled, which is what addError checks before
     * starting a new timer.
     */
    private var handler: Handler? = null
    private var CALL_TIME: Long = 0

    private fun sendReport(report: JsonArray) {
        Log.d(TAG, "ErrorReporter >>> SEND REPORT")
        ExApplication.getDataProvider().errorApi().report(false).body(
            report.toString()
        ).enqueue(ReportCallback())
        // The request is already enqueued with the array's string form, so clearing the list here
        // starts the next batch empty.
        cancelReport()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        handler?.removeCallbacks(runnable)
        handler = null
    }

    fun addError(error: ErrorEntry) {
        if (errorNorvatorList == null) {
            errorNorvatorList = JsonArray()
        }
        // Errors added while a timer is pending join the same batch without restarting the delay.
        errorNorvatorList?.add(ErrorSerializer.serialize(error))

        if (handler == null) {
            scheduleReport()
        }
    }

    private fun cancelReport() {
        handler?.removeCallbacks(runnable)
        handler = null
        errorNorvatorList = null
        Log.d(TAG, "ErrorReporter >>> STOP")
    }

    private fun scheduleReport() {
        Log.d(TAG, "ErrorReporter >>> START")
        // For example, an interval of 30 seconds gives 30000 ms.
        CALL_TIME = TimeUnit.SECONDS.toMillis(ExApplication.getDataProvider().serverParams().reportIntervalSeconds())
        // A no-argument Handler binds to the calling thread's Looper, so the runnable later runs
        // on that thread.
        handler = Handler()
        handler?.postDelayed(runnable, CALL_TIME)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveFromBackground() {
        // The elvis operator binds tighter than the comparison, so a null list counts as size 0
        // and schedules nothing.
        if (errorNorvatorList?.size() ?: 0 > 0) {
            scheduleReport()
        }
    }

    private var runnable: Runnable = object : Runnable {
        override fun run() {
            // The timer can fire only while a list exists, since clearing happens in cancelReport.
            errorNorvatorList?.let { sendReport(it) }
        }
    }

    /**
     * Both outcomes are only logged, and a failed batch is not queued again.
     */
    class ReportCallback : Callback<String> {
        override fun onResponse(call: Call<String>, response: Response<String>) {
            Log.d(TAG, "Response " + response.body())
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
            Log.d(TAG, "onFailure " + t.message)
        }
    }
}

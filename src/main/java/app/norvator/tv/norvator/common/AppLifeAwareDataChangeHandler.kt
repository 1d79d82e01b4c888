/*
 * Asks the data provider to refresh data changes at a fixed interval while the app is in the
 * foreground. ON_START only clears the background flag, while ON_STOP sets it and cancels the
 * timer. Ticks run on the Timer's own thread.
 */
package app.norvator.tv.norvator.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.norvator.tv.norvator.ExApplication

import java.util.Timer
import java.util.TimerTask

object AppLifeAwareDataChangeHandler : LifecycleObserver {

    private const val CALL_TIME = 300000L
    private const val REFRESH_TIME = 10000L
    private const val DELAY_TIME = 5000L
    private var timer: Timer? = null
    // Starts above the threshold so the first tick already refreshes
    private var withoutCallIndex = 59L

    private var isInBackground = true

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        isInBackground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        isInBackground = true
        stopTimer()
    }

    /**
     * Does nothing in the background or while a timer already runs, so repeated calls never stack
     * timers. The first tick comes after 5 s, then one every 10 s.
     */
    fun startTimer() {
        if (!isInBackground && timer == null) {
            timer = Timer().apply { scheduleAtFixedRate(RefreshTask(), DELAY_TIME, REFRESH_TIME) }
        }
    }

    private fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    private fun resetAndRefresh() {
        withoutCallIndex = 0L
        ExApplication.getDataProvider().dataChanges().refresh()
    }

    class RefreshTask: TimerTask() {
        override fun run() {
            AppLifeAwareDataChangeHandler.apply {
                withoutCallIndex += 1L
                // Ticks are 10 s apart and the call interval is 300 s, so after a reset the 30th
                // tick (30 × 10000 = 300000) refreshes. The counter is kept across stop and
                // restart.
                if (withoutCallIndex*REFRESH_TIME >= CALL_TIME) {
                    resetAndRefresh()
                }
            }
        }
    }
}

package app.norvator.tv.norvator.pvr

import android.content.IntentFilter
import app.norvator.tv.norvator.ds.providers.DataProvider

/** Which recorder the operator gives the user: network PVR or the box's local PVR. */
object PvrReceiverFilters {
    @JvmStatic
    fun isRecordingEnabled(dp: DataProvider): Boolean = dp.getConfig().getPvrType() in listOf("npvr", "lpvr")

    /** Local broadcast: the user's recordings changed. */
    const val RECORDINGS_CHANGED = "app.norvator.tv.norvator.RECORDINGS_CHANGED"

    @JvmStatic
    fun recordingsFilter(): IntentFilter = IntentFilter(RECORDINGS_CHANGED)
}

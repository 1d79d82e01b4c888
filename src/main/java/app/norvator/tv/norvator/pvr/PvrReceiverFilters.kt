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

    @JvmStatic
    fun recordingsChangedFilter(): IntentFilter = recordingsFilter()

    @JvmStatic
    fun createIntentFilter(): IntentFilter = recordingsFilter()

    /** Local broadcast: the places where the user stopped watching recordings changed. */
    const val STOP_MARKERS_CHANGED = "app.norvator.tv.norvator.STOP_MARKERS_CHANGED"

    @JvmStatic
    fun stopMarkersFilter(): IntentFilter = IntentFilter(STOP_MARKERS_CHANGED)

    @JvmStatic
    fun isNpvr(dp: DataProvider): Boolean = dp.getConfig().getPvrType() == PvrVariant.NPVR.type

    @JvmStatic
    fun isLpvr(dp: DataProvider): Boolean = dp.getConfig().getPvrType() == PvrVariant.LPVR.type
}

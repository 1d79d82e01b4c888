package app.norvator.tv.norvator.pvr

import app.norvator.tv.norvator.ds.providers.DataProvider

/** Which recorder the operator gives the user: network PVR or the box's local PVR. */
object PvrReceiverFilters {
    @JvmStatic
    fun isRecordingEnabled(dp: DataProvider): Boolean = dp.getConfig().getPvrType() in listOf("npvr", "lpvr")
}

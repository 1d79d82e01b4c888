package app.norvator.tv.norvator.pvr

import android.content.IntentFilter
import app.norvator.tv.norvator.ds.providers.DataProvider

/** Local broadcast sent when the user's recordings changed (scheduled, deleted, finished). */
const val RECORDINGS_UPDATED = PvrReceiverFilters.RECORDINGS_CHANGED

/** Whether the operator gives this user a recorder (network or local PVR). */
val DataProvider.isPvrOn: Boolean
    get() = PvrReceiverFilters.isRecordingEnabled(this)

fun recordingsUpdateFilter() = IntentFilter(RECORDINGS_UPDATED)

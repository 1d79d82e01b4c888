package app.norvator.tv.norvator.model.recording.lpvr

import com.google.gson.annotations.SerializedName

/** Base of local-PVR replies: a failed call (box timeout etc.) has success = false and the error text. */
open class LpvrResponse {
    @SerializedName("success")
    var success: Boolean = true
    @SerializedName("error")
    var error: String = ""
}

/** Reply to scheduling a local-PVR recording. */
class LpvrScheduleResponse : LpvrResponse()

/** Reply to changing the local-PVR settings. */
class LpvrSettingsResponse : LpvrResponse()

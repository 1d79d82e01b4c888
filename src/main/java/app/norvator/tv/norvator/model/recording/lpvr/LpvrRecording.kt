package app.norvator.tv.norvator.model.recording.lpvr

import com.google.gson.annotations.SerializedName

/** A recording on the local PVR (set-top box); icon URL and full thumb URL are added by LpvrRecordingDeserializer. */
class LpvrRecording {
    @SerializedName("id")
    var id: String = ""
    @SerializedName("title")
    var title: String = ""
    @SerializedName("channelTitle")
    var channelTitle: String = ""
    @SerializedName("startTime")
    var startTime: Long = 0
    @SerializedName("endTime")
    var endTime: Long = 0
    @SerializedName("isWatched")
    var isWatched: Boolean = false
    @SerializedName("thumb")
    var thumb: String = ""
    var channelIconUrl: String = ""
}

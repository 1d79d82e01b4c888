package app.norvator.tv.norvator.model.player.response

import com.google.gson.annotations.SerializedName

/** Reply to a playback heartbeat: the token for the next beat and the seconds until it is due. */
class HeartbeatResponse(
    @SerializedName("heartbeattoken") val heartbeatToken: String,
    @SerializedName("nextAfter") val nextAfter: Int
)

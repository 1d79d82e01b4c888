package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

/** Kind of a message queue message (`t`). */
enum class MessageType {
    @SerializedName("request") REQUEST,
    @SerializedName("response") RESPONSE,
    @SerializedName("notify") NOTIFY
}

/** Name of the data a message carries (`d.name`). */
enum class DataName {
    @SerializedName("discover") DISCOVER,
    @SerializedName("update") UPDATE
}

enum class Actor {
    @SerializedName("user") USER,
    @SerializedName("system") SYSTEM
}

enum class NotifySource {
    @SerializedName("player") PLAYER,
    @SerializedName("app") APP
}

enum class PlayerState {
    @SerializedName("playing") PLAYING,
    @SerializedName("paused") PAUSED,
    @SerializedName("buffering") BUFFERING,
    @SerializedName("stopped") STOPPED
}

/** Repeat interval of a recurring recording. */
enum class Interval { DAY, DAY_MON_FRI, WEEK }

/*
 * Extends MediaUrl with start and end values that Gson fills from JSON, while other code can only
 * read them.
 */
package app.norvator.tv.norvator.model.channel

import app.norvator.tv.norvator.model.stream.MediaUrl

import com.google.gson.annotations.SerializedName

class RestartStreamUrl : MediaUrl() {
    @SerializedName("end")
    var end: Long = 0L
        private set

    @SerializedName("start")
    var start: Long = 0L
        private set
}

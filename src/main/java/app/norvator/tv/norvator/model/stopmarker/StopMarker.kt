package app.norvator.tv.norvator.model.stopmarker

import com.google.gson.annotations.SerializedName

open class StopMarker {

    @SerializedName("t")
    var creationDate: Long = 0L

    /** Data model: program duration */
    @SerializedName("d")
    var duration: Long = 0L
        private set

    /** Data model: current program position, -1 when not set */
    @SerializedName("p")
    var position: Long = -1L

    var idContent = ""

}

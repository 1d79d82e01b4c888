/*
 * Maps a recording's stop marker from short JSON keys; stationId and startTime stay -1 when their
 * keys are absent.
 */
package app.norvator.tv.norvator.model.stopmarker

import app.norvator.tv.norvator.model.program.Program

import com.google.gson.annotations.SerializedName

import kotlin.jvm.Transient

class RecordingStopMarker: StopMarker() {

    @SerializedName("e")
    var program: Program? = null

    @SerializedName("sid")
    val stationId: Long = -1L

    @SerializedName("st")
    val startTime: Long = -1L

    /**
     * Transient fields are skipped by Gson, so this is only ever set in code.
     */
    @Transient
    var isReplay: Boolean = false
}

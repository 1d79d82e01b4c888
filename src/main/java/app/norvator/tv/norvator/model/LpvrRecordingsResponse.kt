/*
 * Gson reads a "recordings" JSON array into this LpvrResponse subtype; the list is empty when
 * built from Kotlin without arguments.
 */
package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse

import com.google.gson.annotations.SerializedName

class LpvrRecordingsResponse(
    @SerializedName("recordings") val recordings: List<LpvrRecording> = emptyList()
) : LpvrResponse()

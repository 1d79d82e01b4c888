/*
 * Wraps the recurring recordings in an LPVR response; building it without arguments gives an empty
 * list.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr

import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse
import com.google.gson.annotations.SerializedName

class LpvrRecurringRecordingsResponse(@SerializedName("recurringRecordings") val recurringRecordings: List<LpvrRecurringRecording> = emptyList()) : LpvrResponse()

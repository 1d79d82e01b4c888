/*
 * Parses an LPVR response of any LpvrResponse subtype. A JSON object goes through a Gson with both
 * recording deserializers registered, so nested recordings get their URLs. Any other element is
 * read as text, and the caller's fallback response is returned marked as failed.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import java.lang.reflect.Type

object ULpvrDeserializer {
    fun <T : LpvrResponse> deserialize(lpvrResponse: T, json: JsonElement, typeOfT: Type, dp: DataProvider): T {
        if (json.isJsonObject) {
            return GsonBuilder()
                .registerTypeAdapter(LpvrRecording::class.java, LpvrRecordingDeserializer(dp))
                .registerTypeAdapter(LpvrRecurringRecording::class.java, LpvrRecurringRecordingDeserializer(dp))
                .create().fromJson<T>(json, typeOfT)
        } else {
            //Not a JSON object: return lpvrResponse marked as failed.
            val responseString = json.asString
            lpvrResponse.success = false
            // Only text that contains "timeout" sets an error; any other text leaves error
            // unchanged and only clears success.
            if (responseString.contains("timeout")) {
                lpvrResponse.error = "timeout"
            }
            return lpvrResponse
        }
    }
}

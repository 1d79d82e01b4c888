/*
 * Gson deserializer for LpvrRecordingsResponse that passes all of its work to ULpvrDeserializer,
 * using the DataProvider given at construction.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.LpvrRecordingsResponse

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class LpvrRecordingsResponseDeserializer(val dp: DataProvider) : JsonDeserializer<LpvrRecordingsResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LpvrRecordingsResponse {
        // A new empty response goes in with the JSON; the cast throws ClassCastException if
        // anything else comes back.
        return ULpvrDeserializer.deserialize(
            LpvrRecordingsResponse(),
            json,
            typeOfT,
            dp
        ) as LpvrRecordingsResponse
    }
}

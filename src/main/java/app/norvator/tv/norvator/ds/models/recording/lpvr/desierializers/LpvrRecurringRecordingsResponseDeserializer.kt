/*
 * Gson deserializer for LpvrRecurringRecordingsResponse. It hands a new empty instance, the raw
 * JSON, the requested type and the constructor's DataProvider to ULpvrDeserializer.deserialize.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecordingsResponse

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class LpvrRecurringRecordingsResponseDeserializer(val dp: DataProvider) :
    JsonDeserializer<LpvrRecurringRecordingsResponse> {
    override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
    ): LpvrRecurringRecordingsResponse {
        // The shared result is cast back to the recurring type, so a result of any other class
        // fails here with ClassCastException.
        return ULpvrDeserializer.deserialize(
                LpvrRecurringRecordingsResponse(),
                json,
                typeOfT,
                dp
        ) as LpvrRecurringRecordingsResponse
    }
}

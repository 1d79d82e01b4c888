/*
 * Gson deserializer for LpvrScheduleResponse that lets ULpvrDeserializer.deserialize process the
 * JSON, using the DataProvider passed to its constructor.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.recording.lpvr.LpvrScheduleResponse

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class LpvrScheduleResponseDeserializer(val dp: DataProvider) :
    JsonDeserializer<LpvrScheduleResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LpvrScheduleResponse {
        // A new empty LpvrScheduleResponse is the starting object; the cast throws
        // ClassCastException if the returned object is another class.
        return ULpvrDeserializer.deserialize(
            LpvrScheduleResponse(),
            json,
            typeOfT,
            dp
        ) as LpvrScheduleResponse
    }
}

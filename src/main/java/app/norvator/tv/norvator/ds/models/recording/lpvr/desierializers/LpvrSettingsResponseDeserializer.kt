/*
 * Gson deserializer for LpvrSettingsResponse that delegates to ULpvrDeserializer.deserialize,
 * together with the DataProvider supplied at construction.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.recording.lpvr.LpvrSettingsResponse

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class LpvrSettingsResponseDeserializer(val dp: DataProvider) :
    JsonDeserializer<LpvrSettingsResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LpvrSettingsResponse {
        // The helper starts from a new empty LpvrSettingsResponse, and the cast throws
        // ClassCastException on any other result class.
        return ULpvrDeserializer.deserialize(
            LpvrSettingsResponse(),
            json,
            typeOfT,
            dp
        ) as LpvrSettingsResponse
    }
}

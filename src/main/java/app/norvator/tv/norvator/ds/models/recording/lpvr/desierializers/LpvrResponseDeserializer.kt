/*
 * Gson deserializer for LpvrResponse that delegates to ULpvrDeserializer.deserialize, seeding it
 * with a new empty LpvrResponse and the DataProvider held from construction.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class LpvrResponseDeserializer(val dp: DataProvider) : JsonDeserializer<LpvrResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LpvrResponse {
        // No cast is applied here, unlike the sibling deserializers.
        return ULpvrDeserializer.deserialize(LpvrResponse(),json, typeOfT, dp)
    }
}

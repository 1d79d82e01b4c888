/*
 * Turns heartbeat JSON into a HeartbeatResponse, but first rejects objects that lack the
 * heartbeattoken or nextAfter keys.
 */
package app.norvator.tv.norvator.player.heartbeat

import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class HeartbeatDeserializer: JsonDeserializer<HeartbeatResponse> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): HeartbeatResponse {
        // Input that is null or is not a JSON object fails this cast with an exception, not a
        // JsonParseException.
        with((json as JsonObject)) {
            val token = get("heartbeattoken")
            val seconds = get("nextAfter")
            if (token == null || seconds == null) {
                throw JsonParseException("Invalid HeartbeatResponse object")
            } else {
                // A plain Gson has no adapter registered for this type, so this call does not come
                // back into this deserializer.
                return Gson().fromJson(json, HeartbeatResponse::class.java)
            }
        }

    }
}

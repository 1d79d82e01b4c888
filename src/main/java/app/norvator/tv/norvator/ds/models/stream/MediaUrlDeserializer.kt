/*
 * Reads a media URL response in one of two forms. A JSON object is parsed into MediaUrl by a plain
 * Gson; any other value has its string form stored as the error of an otherwise empty MediaUrl.
 */
package app.norvator.tv.norvator.ds.models.stream

import app.norvator.tv.norvator.model.stream.MediaUrl
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class MediaUrlDeserializer : JsonDeserializer<MediaUrl> {

    override fun deserialize(json: JsonElement,
                             typeOfT: Type,
                             context: JsonDeserializationContext): MediaUrl {

        if (json.isJsonObject)
            return Gson().fromJson(json, MediaUrl::class.java)
        else {
            val mediaUrl = MediaUrl()
            mediaUrl.error = json.asString
            return mediaUrl
        }
    }
}

/*
 * Reads an LpvrRecording from JSON, then fills in values the JSON does not give directly. The icon
 * URL comes from the channel title, and the thumb path gets the data provider's base URL put in
 * front of it.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Adds additional data to an [LpvrRecording].
 */
class LpvrRecordingDeserializer(val dp: DataProvider) : JsonDeserializer<LpvrRecording> {

    /**
     * A new Gson is used instead of the context, so parsing this same type does not call this
     * deserializer again and recurse.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LpvrRecording {
        val recording = Gson().fromJson(json, typeOfT) as LpvrRecording
        //we manually set up channelIconUrl
        recording.channelIconUrl = UChannel.buildChannelIconUrl(dp.webRequest().baseUrl, recording.channelTitle)
        //prefix thumb with baseUrl
        recording.thumb = "${dp.webRequest().baseUrl}${recording.thumb}"
        return recording
    }

}

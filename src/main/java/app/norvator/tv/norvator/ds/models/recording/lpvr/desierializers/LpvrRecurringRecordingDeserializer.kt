/*
 * Reads an LpvrRecurringRecording from JSON with a plain Gson. It then sets channelIconUrl from
 * the data provider's base URL and the recording's channel title, because that field has no JSON
 * name.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecording
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Adds additional data to an [LpvrRecurringRecording].
 */
class LpvrRecurringRecordingDeserializer(val dp: DataProvider) : JsonDeserializer<LpvrRecurringRecording> {

    /**
     * A new Gson is used instead of the context, so this adapter is not called again for the same
     * type.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LpvrRecurringRecording {
        val recording = Gson().fromJson(json, typeOfT) as LpvrRecurringRecording
        //we manually set up channelIconUrl
        recording.channelIconUrl = UChannel.buildChannelIconUrl(dp.webRequest().baseUrl, recording.channelTitle)
        return recording
    }

}

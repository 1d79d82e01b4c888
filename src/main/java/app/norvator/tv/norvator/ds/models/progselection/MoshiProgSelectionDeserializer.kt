/*
 * Reads a JSON array made of a one-field object, whose string value becomes the channel id,
 * followed by a program, and pairs them into a ProgSelection. Moshi supplies the adapter that
 * parses the program.
 */
package app.norvator.tv.norvator.ds.models.progselection

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.progselection.ProgSelection

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

/**
 * Class to deserialize a "program selection" object: a channel id followed by a program.
 */
class MoshiProgSelectionDeserializer(val dp: DataProvider) {

    @FromJson
    fun fromJson(jsonReader: JsonReader, programAdapter: JsonAdapter<Program>): ProgSelection {
        jsonReader.beginArray()

        jsonReader.beginObject()

        // The field name is read and discarded, so whatever key the object uses, only its value is
        // taken as the channel id.
        jsonReader.nextName()
        val channelId = jsonReader.nextString()

        jsonReader.endObject()
        // If the adapter returns null, a default Program is used, so the result always holds a
        // program.
        val program = programAdapter.fromJson(jsonReader) ?: Program()

        jsonReader.endArray()
        return ProgSelection(channelId, program)
    }
}

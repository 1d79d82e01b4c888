/*
 * A Moshi adapter that builds a Program from one JSON object. The delegate adapter fills the plain
 * fields. The cover then becomes an absolute URL, start, end and station are derived from locId,
 * genres are flattened into one string, and credits go through the list adapter. The DataProvider
 * only supplies the web base URL.
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.program.Credit
import app.norvator.tv.norvator.model.program.Program
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import java.io.IOException

class MoshiProgramDeserializer(val dp: DataProvider) {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        programAdapter: JsonAdapter<Program>,
        creditsAdapter: JsonAdapter<List<Credit>>,
        genresAdapter: JsonAdapter<List<String>>
    ): Program {
        // A top-level array is refused with an IOException rather than read as a single program.
        return if (jsonReader.peek() == JsonReader.Token.BEGIN_ARRAY) {
            throw IOException()
        } else readProgram(jsonReader, programAdapter, creditsAdapter, genresAdapter)
    }

    private fun readProgram(
        jsonReader: JsonReader,
        programAdapter: JsonAdapter<Program>,
        creditsAdapter: JsonAdapter<List<Credit>>,
        genresAdapter: JsonAdapter<List<String>>
    ): Program {
        val programMap = jsonReader.readJsonValue() as MutableMap<String, Any?>?
            ?: return Program()

        val program = programAdapter.fromJsonValue(programMap) ?: Program()

        // An empty cover stays empty; otherwise the relative path gets the web base URL prefixed.
        program.cover = if (program.cover.isEmpty()) "" else dp.webRequest().baseUrl + program.cover

        program.startTime = UProgram.crackLocIdForStartTime(program.locId)
        program.endTime = UProgram.crackLocIdForEndTime(program.locId)
        program.stationId = UProgram.crackLocIdForStationId(program.locId)

        // genres

        if (programMap.containsKey(GENRES_KEY)) {
            val genresList = genresAdapter.fromJsonValue(programMap[GENRES_KEY]) ?: emptyList()
            // For example, [Drama, Crime] becomes "Drama, Crime", with backslashes and quotes
            // stripped from each name. An empty list leaves genres unchanged.
            if (genresList.isNotEmpty()) program.genres = genresList.joinToString(", ") { genre ->
                genre.replace("\\", "").replace("\"", "")
            }
        }

        if (programMap.containsKey(CREDITS_KEY)) {
            // If parsing gives null, credits are set to an empty list.
            val creditsList = creditsAdapter.fromJsonValue(programMap[CREDITS_KEY])
            program.credits = creditsList ?: emptyList()
        }
        return program
    }

    companion object {
        const val CREDITS_KEY = "credits"
        const val GENRES_KEY = "genres"
    }
}

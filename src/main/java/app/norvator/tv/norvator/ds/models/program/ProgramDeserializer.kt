/*
 * Turns a programme JSON object into a Program, then fills what the reply does not carry directly.
 * The cover gets the base URL in front, start, end and station are cut from locId, and a genres
 * array is joined into one string.
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.program.Credit
import app.norvator.tv.norvator.model.program.Program
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** Gson twin of MoshiProgramDeserializer: cover with base URL, times and station from locId, genres joined. */
class ProgramDeserializer(private val dp: DataProvider) : JsonDeserializer<Program> {
    /**
     * This Gson has only the Credit adapter and no Program adapter, so reading the Program through
     * it does not call this deserializer again.
     */
    private val gson = GsonBuilder().registerTypeAdapter(Credit::class.java, CreditDeserializer()).create()

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Program {
        val program = gson.fromJson(json, Program::class.java)
        // An empty cover stays empty instead of becoming the bare base URL.
        if (program.cover.isNotEmpty()) program.cover = dp.webRequest().baseUrl + program.cover
        program.startTime = UProgram.crackLocIdForStartTime(program.locId)
        program.endTime = UProgram.crackLocIdForEndTime(program.locId)
        program.stationId = UProgram.crackLocIdForStationId(program.locId)
        // A missing or non-array genres value leaves the field as Gson read it; ["Drama","Comedy"]
        // becomes "Drama, Comedy".
        json.asJsonObject.get(MoshiProgramDeserializer.GENRES_KEY)?.takeIf { it.isJsonArray }?.let { genres ->
            program.genres = genres.asJsonArray.joinToString(", ") { it.asString }
        }
        return program
    }
}

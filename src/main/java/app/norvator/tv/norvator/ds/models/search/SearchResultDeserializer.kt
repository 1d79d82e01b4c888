/*
 * Turns a JSON array of tagged search entries into a SearchResult by sorting each entry's payload
 * into one of seven lists according to its numeric tag. A Gson built for the call parses the
 * payloads, with the Program and Vod deserializers registered; the Vod one gets owners read from
 * the provider's shared preferences. Series and catchup items have their VodType set after
 * parsing. Entries with any other tag are skipped.
 */
package app.norvator.tv.norvator.ds.models.search

import android.content.Context
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.models.owner.OwnerUtils
import app.norvator.tv.norvator.ds.models.program.ProgramDeserializer
import app.norvator.tv.norvator.ds.models.vod.VodDeserializer
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.search.SearchResult
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.model.vod.VodType
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class SearchResultDeserializer(val ctx: Context, val dp: DataProvider) : JsonDeserializer<SearchResult> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): SearchResult {

        val array = json.asJsonArray

        val resultChannels = ArrayList<Channel>()
        val resultSeries = ArrayList<Vod>()
        val resultPrograms = ArrayList<Program>()
        val resultHits = ArrayList<Vod>()
        val resultRecordings = ArrayList<Recording>()
        val resultCurrentPrograms = ArrayList<Program>()
        val resultCatchups = ArrayList<Vod>()

        // The Gson is built on every call, so its adapters use this instance's dp and the owners
        // as stored at the moment of parsing.
        val gson = GsonBuilder()
            .registerTypeAdapter(Program::class.java, ProgramDeserializer(dp))
            .registerTypeAdapter(Vod::class.java, VodDeserializer(dp, OwnerUtils.getOwners(dp.sharedPrefs())))
            .create()

        // each entry is a pair of [result type id, payload]
        for (arrayElement in array) {
            val innerArr = arrayElement.asJsonArray
            // An entry that is not an array, or that has fewer than two elements, makes these
            // lookups throw, which fails the whole parse.
            val enumId = innerArr[0].asInt
            val data = innerArr[1]

            // The tags are separate powers of two; a value such as 8 or 3 matches no branch, and
            // its entry is dropped without error.
            when (enumId) {

                // No adapter is registered for Channel, so Gson maps it by reflection.
                1 -> resultChannels.add(gson.fromJson(data, Channel::class.java))

                2 -> {
                    val vod = gson.fromJson(data, Vod::class.java)
                    vod.setType(VodType.Series)
                    resultSeries.add(vod)
                }

                4 -> resultPrograms.add(gson.fromJson(data, Program::class.java))

                4096 -> resultHits.add(gson.fromJson(data, Vod::class.java))

                8192 -> resultRecordings.add(gson.fromJson(data, Recording::class.java))

                16384 -> resultCurrentPrograms.add(gson.fromJson(data, Program::class.java))

                32768 -> {
                    val vod = gson.fromJson(data, Vod::class.java)
                    vod.setType(VodType.Catchup)
                    resultCatchups.add(vod)
                }
            }
        }

        // The argument order must match SearchResult's constructor; a tag that never appeared
        // leaves its list empty, not null.
        return SearchResult(resultChannels, resultSeries, resultPrograms, resultHits, resultRecordings, resultCurrentPrograms, resultCatchups)
    }
}

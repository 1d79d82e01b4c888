package app.norvator.tv.norvator.ds.models.vod

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.model.vod.Vod
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** Legacy VOD object -> [Vod] with its owner looked up and the poster prefixed with the base URL. */
class VodDeserializer(private val dp: DataProvider, private val owners: List<Owner>) : JsonDeserializer<Vod> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Vod {
        val vod = Gson().fromJson(json, Vod::class.java)
        if (vod.poster.isNotEmpty()) vod.poster = dp.webRequest().baseUrl + vod.poster
        vod.owner = owners.firstOrNull { it.id == vod.ownerId }
        return vod
    }
}

/*
 * Builds a Rented from a JSON array of [vod, expiration, optional deal name], parsing the vod with
 * a plain Gson and reading expiration as a long.
 */
package app.norvator.tv.norvator.ds.models.vod

import app.norvator.tv.norvator.model.vod.Rented
import app.norvator.tv.norvator.model.vod.Vod
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class RentedDeserializer : JsonDeserializer<Rented> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Rented {

        val arr = json.asJsonArray

        val rented = Rented()
        rented.vod = Gson().fromJson(arr[0], Vod::class.java)
        rented.expiration = arr[1].asLong

        // A missing or JSON-null third element gives an empty deal name, never null.
        rented.dealName = if (arr.size() > 2 && !arr[2].isJsonNull) arr[2].asString else ""
        return rented
    }
}

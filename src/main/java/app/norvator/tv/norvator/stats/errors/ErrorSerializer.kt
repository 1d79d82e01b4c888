/*
 * Builds a flat Gson JsonObject from an ErrorEntry, with one property each for code, message, url
 * and time.
 */
package app.norvator.tv.norvator.stats.errors

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object ErrorSerializer {
    fun serialize(error: ErrorEntry): JsonElement = JsonObject().apply {
        addProperty("code", error.code)
        addProperty("message", error.message)
        addProperty("url", error.url)
        addProperty("time", error.time)
    }
}

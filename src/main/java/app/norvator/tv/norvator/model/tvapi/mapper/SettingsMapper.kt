/*
 * Converts between PcSettings and a Gson JsonObject through extension-function values, each
 * building a new Gson instance.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.PcSettings

import com.google.gson.Gson
import com.google.gson.JsonObject

object SettingsMapper {


    val mapToJsonObject: PcSettings.() -> JsonObject = {
        Gson().toJsonTree(this).asJsonObject
    }

    val mapToPcSettings: JsonObject.() -> PcSettings = {
        Gson().fromJson(this, PcSettings::class.java)
    }
}

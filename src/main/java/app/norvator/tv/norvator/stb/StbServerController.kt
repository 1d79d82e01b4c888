package app.norvator.tv.norvator.stb

import android.content.SharedPreferences
import app.norvator.tv.norvator.model.logged_device.LoggedDevice

/** The set-top box or Smart TV this app controls, chosen among the account's devices. */
class StbServerController(private val prefs: SharedPreferences) {

    fun selected(): LoggedDevice? = prefs.getString(ID, null)?.let { id ->
        LoggedDevice(prefs.getString(TYPE, "stb")!!).also { it.id = id; it.name = prefs.getString(NAME, null) }
    }

    fun select(device: LoggedDevice) {
        prefs.edit().putString(ID, device.id).putString(TYPE, device.type).putString(NAME, device.name).apply()
    }

    fun clear() = prefs.edit().remove(ID).remove(TYPE).remove(NAME).apply()

    /** One box is taken as it is; with more, the user chooses unless the chosen one is still there. */
    fun needsSelection(devices: List<LoggedDevice>): Boolean {
        val boxes = devices.filter { it.type == "stb" || it.type == "ctv" }
        if (boxes.size == 1) select(boxes[0])
        return boxes.size > 1 && boxes.none { it.id == selected()?.id }
    }

    private companion object {
        const val ID = "stb_selected_id"
        const val TYPE = "stb_selected_type"
        const val NAME = "stb_selected_name"
    }
}

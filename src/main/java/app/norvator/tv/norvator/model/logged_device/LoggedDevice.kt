package app.norvator.tv.norvator.model.logged_device

/** A device logged in to the account: "stb", "ctv" (Smart TV), "mobile"; "label" is a list heading. */
class LoggedDevice(var type: String = "") {
    var id: String? = null
    var name: String? = null
    /**
     * Stays 0 until set, so an unset time can't be told from epoch 0.
     */
    var lastActivity: Long = 0
}

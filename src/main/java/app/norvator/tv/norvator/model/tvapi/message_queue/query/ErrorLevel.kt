/*
 * Maps level strings to levels; parse returns null for null or any string not exactly matching a
 * value.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

enum class ErrorLevel(val value: String) {
    INFO("info"),
    ERROR("error"),
    WARNING("warning"),
    CRITICAL("critical"),
    FATAL("fatal");

    companion object {
        fun parse(value: String?): ErrorLevel? = values().find { it.value == value }
    }
}

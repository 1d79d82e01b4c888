/*
 * Lists message query contexts, each paired with the lowercase string in type.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

enum class MessageQueryContext(val type: String) {

    API("api"),
    SYSTEM("system"),
    PLAYER("player")
}

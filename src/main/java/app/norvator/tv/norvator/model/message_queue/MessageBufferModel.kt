/*
 * Pairs an expirable WebSocket message query with a nullable timestamp of its last attempt.
 */
package app.norvator.tv.norvator.model.message_queue

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery

data class MessageBufferModel(
    val message: Expirable<WebSocketMessageQuery>,
    val lastAttemptTimestamp: Long?
)

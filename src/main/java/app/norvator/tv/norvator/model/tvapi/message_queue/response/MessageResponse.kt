package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageType

/** Message queue reply to the message whose reference id it carries. */
open class MessageResponse(val referenceId: String?, val type: MessageType? = null)

/*
 * Message-queue reply holding a list of rule responses for its reference id.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class LpvrRecurringScheduleResponse(
    referenceId: String?,
    val rules: List<RuleResponse>
) : MessageResponse(referenceId, null)

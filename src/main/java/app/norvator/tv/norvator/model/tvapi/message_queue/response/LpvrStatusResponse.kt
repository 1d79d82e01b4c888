/*
 * Reply to a queued message, tied to a reference id, reporting readiness, a success flag and total
 * and free storage space.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class LpvrStatusResponse(
    referenceId: String?,
    val supportsRecurringRecordings: Boolean = false,
    val success: Boolean,
    val ready: Boolean,
    val storageTotalSpace: Long,
    val storageFreeSpace: Long
) : MessageResponse(referenceId, null)

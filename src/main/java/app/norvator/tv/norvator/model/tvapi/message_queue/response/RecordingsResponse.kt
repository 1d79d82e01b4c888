/*
 * A message response that pairs a nullable reference id with the recordings list.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class RecordingsResponse(referenceId: String?, val recordings: List<MsqRecordingResponse>) : MessageResponse(referenceId)

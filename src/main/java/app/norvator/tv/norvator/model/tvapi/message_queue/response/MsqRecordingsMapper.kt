/*
 * Turns a recordings message into a list of MsqRecording objects. It first drops entries that have
 * no usable channel id, then copies the remaining fields across one to one, passing start and end
 * through timeInMillis. The filter must run before the mapping, because the mapping asserts that
 * channelId is non-null.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.MsqRecording
import app.norvator.tv.norvator.model.tvapi.mapper.timeInMillis

object MsqRecordingsMapper {

    /**
     * Remove invalid items
     *
     * Validator to remove invalid items from the list
     *
     */
    private fun filterInvalidItems(list: List<MsqRecordingResponse>): List<MsqRecordingResponse> {
        // An entry survives only if params.channelId is non-null and holds some non-whitespace
        // character. A channel id of " " or "" is dropped, so the later !! cannot throw.
        return list.filter {
            !it.params.channelId.isNullOrBlank()
        }
    }

    fun map(source: RecordingsResponse): List<MsqRecording> {
        val validatedItems = filterInvalidItems(source.recordings)

        // The output keeps the order of the surviving entries, with one MsqRecording for each.
        return validatedItems.map {
            MsqRecording(
                description = it.description,
                title = it.title,
                id = it.id,
                type = it.type,
                images = it.images,
                isWatched = it.params.isWatched,
                channelTitle = it.params.channelTitle,
                channelId = it.params.channelId!!,
                end = it.params.end.timeInMillis(),
                start = it.params.start.timeInMillis(),
                age = it.params.age,
                progress = it.params.progress
            )
        }.toList()
    }
}

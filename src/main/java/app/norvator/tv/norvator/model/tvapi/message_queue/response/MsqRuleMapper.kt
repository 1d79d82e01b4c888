/*
 * Maps each rule of a recurring-schedule response to a Rule. It copies the fields directly and
 * converts only startAt through timeInMillis. Unlike the recordings mapper, it filters nothing
 * out.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.Rule
import app.norvator.tv.norvator.model.tvapi.mapper.timeInMillis

object MsqRuleMapper {

    fun map(source: LpvrRecurringScheduleResponse): List<Rule> {
        // When startAt is absent, the safe call skips the conversion and Rule gets null. The
        // output matches the source in order and length.
        return source.rules.map {
            Rule(
                    type = it.type,
                    title = it.title,
                    id = it.id,
                    startAt = it.params.startAt?.timeInMillis(),
                    channelId = it.params.channelId,
                    channelTitle = it.params.channelTitle,
                    duration = it.params.duration,
                    interval = it.params.interval
            )
        }.toList()
    }
}

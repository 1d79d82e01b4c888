/*
 * Recordings, recurring schedule rules, and free versus maximum space together.
 */
package app.norvator.tv.norvator.model.tvapi

data class LpvrRecordings(
        val recordings: List<MsqRecording>,

        val recurringSchedules: List<Rule>,
        val freeSpace: Long,
        val maxSpace: Long
)

/*
 * Splits the text into blank-line-separated blocks. It takes each block's first timing row as
 * start and end in ms, joins the rows after it as the text, and sorts the lines by start.
 */
package app.norvator.tv.norvator.playback.subtitles

/** Reads a SubRip (.srt) file, as the backend serves side-loaded subtitles, into the lines SubtitleView shows. */
object SrtSubtitles {
    private val TIMES = Regex("""(\d+):(\d{2}):(\d{2})[,.](\d{3})\s*-->\s*(\d+):(\d{2}):(\d{2})[,.](\d{3})""")

    @JvmStatic
    fun parse(srt: String): PlayerSubtitles {
        val lines = ArrayList<PlayerSubtitles.SubtitleLine>()
        for (block in srt.replace("\r\n", "\n").split(Regex("\n\\s*\n"))) {
            val rows = block.trim().lines()
            val at = rows.indexOfFirst { TIMES.containsMatchIn(it) }
            if (at < 0) continue
            val t = TIMES.find(rows[at])!!.groupValues.drop(1).map { it.toLong() }
            // For example, 01:02:03,456 gives ((1*60+2)*60+3)*1000+456 = 3723456 ms.
            val start = ((t[0] * 60 + t[1]) * 60 + t[2]) * 1000 + t[3]
            val end = ((t[4] * 60 + t[5]) * 60 + t[6]) * 1000 + t[7]
            lines.add(PlayerSubtitles.SubtitleLine(start, end, rows.drop(at + 1).joinToString("\n")))
        }
        return PlayerSubtitles(lines.sortedBy { it.start })
    }
}

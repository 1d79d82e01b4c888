package app.norvator.tv.norvator.playback.subtitles;

import java.util.ArrayList;
import java.util.List;

/** Side-loaded subtitles of a stream: timed lines, ordered by start (SubtitleView shows them). */
public class PlayerSubtitles {

    public static class SubtitleLine {
        public final long start;
        public final long end;
        public final String text;

        public SubtitleLine(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    private final List<SubtitleLine> lines;

    public PlayerSubtitles(List<SubtitleLine> lines) {
        this.lines = new ArrayList<>(lines);
    }

    /** The line showing at {@code time}, else the next one to come; null after the last line. */
    public SubtitleLine findLine(long time) {
        for (SubtitleLine line : lines) {
            if (line.end > time) return line;
        }
        return null;
    }
}

/*
 * Checks the texts UViewProgram builds from a single Program that is parsed by Gson and then moved
 * in time. It covers the title with its season-episode prefix under the shared setting and the
 * forcing flag, the duration, the replay availability and the start-day label. All times are
 * offsets from one reading of the clock.
 */
package app.norvator.tv.norvator.tvguide;

import static org.junit.Assert.*;

import android.content.Context;
import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ds.models.program.UViewProgram;
import app.norvator.tv.norvator.ds.providers.Settings;
import app.norvator.tv.norvator.model.program.Program;
import com.google.gson.Gson;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UViewProgram's texts: titles with season/episode by the setting, durations, availability, day names. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTextsTest {
    @Test
    public void programTexts() {
        // The labels' wording and day names must be in English to match the expected strings.
        Locale.setDefault(Locale.ENGLISH);
        Context ctx = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        Program p = new Gson().fromJson("{'title':'News','seasonNumber':2,'episodeNumber':5}", Program.class);
        p.setStartTime(now - TimeUnit.MINUTES.toMillis(30));
        // Thirty minutes before now to forty-five after gives 75 minutes, which is shown as 1h
        // 15m.
        p.setEndTime(now + TimeUnit.MINUTES.toMillis(45));

        assertEquals("S2E5 - News", UViewProgram.getProgramTitleWithSeasonAndEpisodeIfAvailable(p, ctx, false));
        // commit writes the preference at once. With the setting off, the prefix appears only when
        // the last argument is true.
        ExApplication.getDataProvider().sharedPrefs().edit().putBoolean(Settings.SEASON_EPISODE_LABEL, false).commit();
        assertEquals("News", UViewProgram.getProgramTitleWithSeasonAndEpisodeIfAvailable(p, ctx, false));
        assertEquals("S2E5 - News", UViewProgram.getProgramTitleWithSeasonAndEpisodeIfAvailable(p, ctx, true));
        assertEquals("1h 15m", UViewProgram.getProgramDuration(p, ctx));
        // 7 days of replay left after the end -> days; under a day -> hours
        assertEquals("Available 7 days", UViewProgram.getReplayAvailability(p, ctx, 7));
        // Ending one minute past three hours from now, with zero replay days, leaves a little over
        // three hours, which the label states as 3 hours.
        p.setEndTime(now + TimeUnit.HOURS.toMillis(3) + 60_000);
        assertEquals("Available 3 hours", UViewProgram.getReplayAvailability(p, ctx, 0));

        p.setStartTime(now);
        assertEquals("Today", UViewProgram.getStartDateString(p, ctx).toString());
        p.setStartTime(now + TimeUnit.DAYS.toMillis(1));
        // A start exactly one day later reads Tomorrow.
        assertEquals("Tomorrow", UViewProgram.getStartDateString(p, ctx).toString());
        LocalDate later = LocalDate.now().plusDays(3);
        // One hour past midnight three days ahead is beyond Tomorrow, so the label falls back to
        // the weekday with day and month, in the Joda pattern shown.
        p.setStartTime(later.toDateTimeAtStartOfDay().getMillis() + 3_600_000);
        assertEquals(later.toString("EEEE d.M.", Locale.ENGLISH), UViewProgram.getStartDateString(p, ctx).toString());
    }
}

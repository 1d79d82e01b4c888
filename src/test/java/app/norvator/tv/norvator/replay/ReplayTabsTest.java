/*
 * Exercises the replay screen against the backend data as different users. The screen shows a tab
 * per channel and a day spinner whose last entry is today. Its play actions start playback with
 * the chosen programme, and its favourite star writes to the user's favourites at the backend and
 * offers an undo snackbar. Each test logs in with DrawerTest.logIn, builds the screen visible and
 * settles before reading texts.
 */
package app.norvator.tv.norvator.replay;

import static app.norvator.tv.norvator.drawer.DrawerTest.find;
import static app.norvator.tv.norvator.drawer.DrawerTest.findShown;
import static app.norvator.tv.norvator.drawer.DrawerTest.logIn;
import static app.norvator.tv.norvator.drawer.DrawerTest.settle;
import static app.norvator.tv.norvator.drawer.DrawerTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import app.norvator.tv.norvator.model.program.Program;
import app.norvator.tv.norvator.playback.PlaybackIntents;
import app.norvator.tv.norvator.playback.PlayerDetailsActivity;
import app.norvator.tv.norvator.playback.PlayerDetailsTest;
import app.norvator.tv.norvator.replay.tabs.ReplayTabsActivity;
import app.norvator.tv.norvator.start.BackendRule;
import nl.streamgroup.skylinkcz.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Replay: a tab per replay channel with its programmes of the chosen day; a programme tab's favourite star. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTabsTest {
  @Rule public BackendRule rule = new BackendRule();

  @Test
  public void replayChannelsInTabsAndAnEarlierDayReplays() {
    logIn("petr");
    ReplayTabsActivity replay = Robolectric.buildActivity(ReplayTabsActivity.class).setup().visible().get();
    settle();
    ViewPager tabs = replay.findViewById(R.id.tabs_view_pager);
    assertEquals(2, tabs.getAdapter().getCount());   // Prima keeps no replays
    // Page titles are channel names: index 1 is Nova, and index 0 is CT1, whose page opens first.
    assertEquals("Nova", tabs.getAdapter().getPageTitle(1));
    List<String> page = texts(replay.findViewById(R.id.flContent));
    // The first page shows CT1 with today's programmes and their play actions.
    assertTrue(page.toString(), page.containsAll(List.of("CT1", "Evening news", "Play", "Detectives")));

    tabs.setCurrentItem(1);
    Spinner days = replay.findViewById(R.id.dateSpinner);
    days.setSelection(days.getCount() - 2);   // yesterday
    settle();
    assertNotNull(findShown(replay.findViewById(R.id.flContent), "Play channel"));   // CT1 has no programmes
    page = texts(replay.findViewById(R.id.flContent));
    assertTrue(page.toString(), page.containsAll(List.of("Nova", "Yesterday's match", "Replay")));
    // A programme listed on another day does not appear on the chosen day's page.
    assertFalse(page.contains("Football: Sparta - Slavia"));
    find(replay.findViewById(R.id.flContent), "Replay").performClick();
    // The replay click starts playback with the programme as a serializable extra, and
    // getNextStartedActivity takes that intent.
    Intent play = shadowOf(replay).getNextStartedActivity();
    assertEquals("Yesterday's match", ((Program) play.getSerializableExtra(PlaybackIntents.EXTRA_PROGRAM)).getTitle());
    days.setSelection(days.getCount() - 1);   // today both channels have programmes: no "Play channel" left
    settle();
    assertNull(findShown(replay.findViewById(R.id.flContent), "Play channel"));
  }

  @Test
  public void lucieReplaysCT1sProgrammeOfAnEarlierDay() throws Exception {
    logIn("lucie");
    ReplayTabsActivity replay = Robolectric.buildActivity(ReplayTabsActivity.class).setup().visible().get();
    settle();
    Spinner days = replay.findViewById(R.id.dateSpinner);
    // The spinner index counts back from today, its last entry, by the number of calendar days
    // between now and 2900 minutes ago. 2900 min is 2 days 20 min, so depending on the time of day
    // the programme lies 2 or 3 calendar days back (at 00:10 it falls on 23:50 three days back).
    long daysAgo = LocalDate.now().toEpochDay() - LocalDateTime.now().minusMinutes(2900).toLocalDate().toEpochDay();
    days.setSelection(days.getCount() - 1 - (int) daysAgo);   // the day of "Detectives: The Harbour" (the data's minute -2900)
    settle();
    find(replay.findViewById(R.id.flContent), "Replay").performClick();
    // BackendRule.follow builds the player from the intent the replay screen started and fails if
    // a different screen was started.
    PlayerDetailsActivity player = BackendRule.follow(replay, PlayerDetailsActivity.class);
    assertEquals("Detectives: The Harbour", player.getTitleView().getBinding().title.getText().toString());
    // Playback must actually start: await repeats the check until the built player exists and
    // reports playing.
    PlayerDetailsTest.await(() -> player.getBuilt() != null && player.getBuilt().player.isPlaying(), rule.backend.player.requests);
    // The error overlay stays hidden, so the stream loaded without an error.
    assertNotEquals(View.VISIBLE, player.getErrorView().getVisibility());
  }

  @Test
  public void favouriteStarTogglesAtTheBackend() throws Exception {
    logIn("petr");
    ReplayTabsActivity replay = Robolectric.buildActivity(ReplayTabsActivity.class).setup().visible().get();
    settle();
    // The third user's favourites array is read from the backend data itself, so the later
    // contains checks see the backend's own changes.
    JsonArray favourites = rule.backend.data.getAsJsonArray("users").get(2).getAsJsonObject().getAsJsonArray("favourites");
    assertFalse(replay.findViewById(R.id.favIcon).isActivated());   // CT1
    // Clicking the star adds ct1 at the backend and activates the icon.
    replay.findViewById(R.id.favIcon).performClick();
    settle();
    assertTrue(favourites.contains(new JsonPrimitive("ct1")));
    assertTrue(replay.findViewById(R.id.favIcon).isActivated());
    View decor = replay.getWindow().getDecorView();
    // its snackbar times out: the next one shows at once (one queued behind it is held only weakly)
    PlayerDetailsTest.await(() -> findShown(decor, "Undo") == null, "the snackbar's end");

    // The second click removes ct1 and raises a snackbar with an undo action.
    replay.findViewById(R.id.favIcon).performClick();
    settle();
    assertFalse(favourites.contains(new JsonPrimitive("ct1")));
    assertFalse(replay.findViewById(R.id.favIcon).isActivated());

    PlayerDetailsTest.await(() -> findShown(decor, "Undo") != null, "the snackbar's undo");
    // Undo puts ct1 back at the backend and activates the star again.
    findShown(decor, "Undo").performClick();
    settle();
    assertTrue(favourites.contains(new JsonPrimitive("ct1")));
    assertTrue(replay.findViewById(R.id.favIcon).isActivated());
  }
}

/*
 * Exercises LiveTvActivity with users logged in through the DrawerTest helpers against the stub
 * backend. The channel list pairs each numbered channel name with the programme airing now. The
 * filter panel narrows the list by genre or to favourites, and a tap opens PlayerDetailsActivity
 * only for channels the user may play. settle runs after each action so the list reflects the
 * backend's replies, and the filter test rebuilds the screen from saved state to check that the
 * choices persist and the hint does not return.
 */
package app.norvator.tv.norvator.tv;

import static app.norvator.tv.norvator.drawer.DrawerTest.find;
import static app.norvator.tv.norvator.drawer.DrawerTest.logIn;
import static app.norvator.tv.norvator.drawer.DrawerTest.settle;
import static app.norvator.tv.norvator.drawer.DrawerTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.norvator.tv.norvator.playback.PlayerDetailsActivity;
import app.norvator.tv.norvator.playback.PlayerDetailsTest;
import app.norvator.tv.norvator.start.BackendRule;
import nl.streamgroup.skylinkcz.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Live TV: the channels with what they air now, narrowed by the filter panel; the filter hint once. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
  @Rule public BackendRule rule = new BackendRule();

  @Test
  public void channelsWithTheirProgrammeAndAFilterApplied() {
    logIn("petr");
    ActivityController<LiveTvActivity> controller = Robolectric.buildActivity(LiveTvActivity.class).setup().visible();
    LiveTvActivity tv = controller.get();
    settle();
    // Prima shows no programme line, so the list has five texts for three channels.
    assertEquals(List.of("1  CT1", "Evening news", "2  Nova", "Football: Sparta - Slavia", "3  Prima"),
        texts(tv.findViewById(R.id.liveTvList)));
    // the first-run hint points at the filter button; back dismisses it
    String hint = tv.getString(R.string.showcase_live_tv_filter);
    assertTrue(texts(tv.getWindow().getDecorView()).contains(hint));
    // Back closes the hint first; the screen itself must stay open.
    tv.onBackPressed();
    assertFalse(texts(tv.getWindow().getDecorView()).contains(hint));
    assertFalse(tv.isFinishing());

    View fab = tv.findViewById(R.id.filterFab);
    fab.performClick();
    settle();
    assertEquals(List.of("Filter", "My favourites", "News", "Sport", "Lifestyle"), texts(tv.findViewById(R.id.filterPanel)));
    // Ticks Sport and News; the second click on the fab applies the choice and closes the panel,
    // and Prima drops out of the list.
    find(tv.findViewById(R.id.filterPanel), "Sport").performClick();
    find(tv.findViewById(R.id.filterPanel), "News").performClick();
    fab.performClick();
    settle();
    assertEquals(List.of("1  CT1", "Evening news", "2  Nova", "Football: Sparta - Slavia"), texts(tv.findViewById(R.id.liveTvList)));

    // the choice survives a restart of the screen; the hint is not shown again
    Bundle saved = new Bundle();
    // The saved state is handed to a fresh activity, standing in for the screen being recreated.
    controller.saveInstanceState(saved);
    LiveTvActivity again = Robolectric.buildActivity(LiveTvActivity.class).setup(saved).visible().get();
    settle();
    assertFalse(texts(again.getWindow().getDecorView()).contains(hint));
    again.findViewById(R.id.filterFab).performClick();
    settle();
    assertTrue(((CheckBox) find(again.findViewById(R.id.filterPanel), "News")).isChecked());
    // Clears News and Sport and ticks My favourites, so only the favourites that the backend keeps
    // for petr remain: Nova.
    find(again.findViewById(R.id.filterPanel), "News").performClick();
    find(again.findViewById(R.id.filterPanel), "Sport").performClick();
    find(again.findViewById(R.id.filterPanel), "My favourites").performClick();   // only the user's, at the backend
    again.findViewById(R.id.filterFab).performClick();
    settle();
    assertEquals(List.of("2  Nova", "Football: Sparta - Slavia"), texts(again.findViewById(R.id.liveTvList)));
  }

  @Test
  public void onlyASubscribedChannelPlaysWithTheReplaysOfTheSubscription() {
    logIn("petr");
    LiveTvActivity tv = Robolectric.buildActivity(LiveTvActivity.class).setup().visible().get();
    settle();
    ((View) find(tv.findViewById(R.id.liveTvList), "3  Prima").getParent()).performClick();   // not subscribed
    assertNull(shadowOf(tv).getNextStartedActivity());
    ((View) find(tv.findViewById(R.id.liveTvList), "2  Nova").getParent()).performClick();
    PlayerDetailsActivity player = BackendRule.follow(tv, PlayerDetailsActivity.class);
    RecyclerView replays = player.getReplaysView().findViewById(R.id.recyclerView);
    // Laid out by hand so that the replay rows exist as child views.
    replays.measure(0, 0);
    replays.layout(0, 0, 1000, 1000);
    assertTrue(replays.getChildAt(0).isEnabled());   // "Yesterday's match" plays: Nova's replays are subscribed
  }

  @Test
  public void lucieTapsCT1AndItPlays() throws Exception {
    logIn("lucie");
    LiveTvActivity tv = Robolectric.buildActivity(LiveTvActivity.class).setup().visible().get();
    settle();
    ((View) find(tv.findViewById(R.id.liveTvList), "1  CT1").getParent()).performClick();
    PlayerDetailsActivity player = BackendRule.follow(tv, PlayerDetailsActivity.class);
    // Playback starts asynchronously, so the test waits until the built player reports playing
    // instead of checking once.
    PlayerDetailsTest.await(() -> player.getBuilt() != null && player.getBuilt().player.isPlaying(), rule.backend.player.requests);
    // A hidden error view confirms that playback did not fail.
    assertNotEquals(View.VISIBLE, player.getErrorView().getVisibility());
  }
}

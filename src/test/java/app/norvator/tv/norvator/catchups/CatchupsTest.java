/*
 * Walks through the catch-up screens in Robolectric against the BackendRule's backend. The
 * overview lists the genres, and a tap on one hands its name to CatchupsGenreActivity, whose list
 * is checked. A second case removes the catch-up data to reach the error text. Views are read with
 * DrawerTest's texts and find helpers after settle lets the main looper run the loads.
 */
package app.norvator.tv.norvator.catchups;

import static app.norvator.tv.norvator.drawer.DrawerTest.find;
import static app.norvator.tv.norvator.drawer.DrawerTest.settle;
import static app.norvator.tv.norvator.drawer.DrawerTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import app.norvator.tv.norvator.start.BackendRule;
import nl.streamgroup.skylinkcz.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Catch-ups: the genres of the catch-up owners, then a genre's catch-ups, newest first. */
@RunWith(RobolectricTestRunner.class)
public class CatchupsTest {
  @Rule public BackendRule rule = new BackendRule();

  @Test
  public void overviewListsGenresAndAGenreItsCatchups() {
    CatchupsActivity overview = Robolectric.buildActivity(CatchupsActivity.class).setup().visible().get();
    settle();
    assertEquals(List.of("Documentary", "News", "Sport"), texts(overview.findViewById(R.id.flContent)));

    find(overview.findViewById(R.id.flContent), "News").performClick();
    Intent next = shadowOf(overview).getNextStartedActivity();
    // The extra carries the lower-case name, while the list and the title show it capitalised.
    assertEquals("news", next.getStringExtra("genre-name"));
    CatchupsGenreActivity genre = Robolectric.buildActivity(CatchupsGenreActivity.class, next).setup().visible().get();
    settle();
    assertEquals("News", genre.getSupportActionBar().getTitle().toString());
    // HBO's programme is no catch-up; the newest first
    List<String> shown = texts(genre.findViewById(R.id.flContent));
    // Only entries 0 and 2 of the four texts are pinned, so their order is checked but not what
    // lies between them.
    assertEquals(List.of("Morning show", "Weekly review"), List.of(shown.get(0), shown.get(2)));
    assertEquals(4, shown.size());
  }

  @Test
  public void genresThatFailToLoadSaySo() {
    // Without that data the load fails, and the content then holds the error string alone.
    rule.backend.data.remove("catchups");
    CatchupsActivity overview = Robolectric.buildActivity(CatchupsActivity.class).setup().visible().get();
    settle();
    assertEquals(List.of(overview.getString(R.string.catchups_load_error)), texts(overview.findViewById(R.id.flContent)));
  }
}

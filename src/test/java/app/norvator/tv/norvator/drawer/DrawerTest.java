/*
 * Tests navigation through the drawer from the home screen in Robolectric, and holds the static
 * helpers other screen tests import. The test logs in, reads the drawer entries and opens sections
 * one by one with open. open clicks an entry, checks the target of the started intent and builds
 * that activity from the intent. The test then checks what each section shows, and how starting
 * one section from another finishes the first. settle, texts, find and findShown read the view
 * tree once the main looper has run the backend calls.
 */
package app.norvator.tv.norvator.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.catchups.CatchupsActivity;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.homepage.m7discovery.M7DiscoveryActivity;
import app.norvator.tv.norvator.login.LoginRequest;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.replay.tabs.ReplayTabsActivity;
import app.norvator.tv.norvator.tv.LiveTvActivity;
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineGuideActivity;
import nl.streamgroup.skylinkcz.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer: from home, each entry opens its section, which shows the backend's data. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
  @Rule public BackendRule rule = new BackendRule();

  @Test
  public void homeReachesEverySectionThroughTheDrawer() {
    // Done before home is built, so the screen starts with a logged-in account.
    logIn("petr");
    M7DiscoveryActivity home = Robolectric.buildActivity(M7DiscoveryActivity.class).setup().visible().get();
    settle();
    ViewGroup entries = home.findViewById(R.id.drawerEntries);
    List<String> titles = new ArrayList<>();
    // Each drawer entry is read as a TextView; a child of another type would throw
    // ClassCastException here.
    for (int i = 0; i < entries.getChildCount(); i++) titles.add(((TextView) entries.getChildAt(i)).getText().toString());
    assertEquals(List.of("Discover", "TV", "TV guide", "Replay", "Catch-ups", "Recordings",   // PVR is on in the config
        "MovieGo", "MovieGo Unlimited", "Voyo", "Antena Play"), titles);

    AppCompatActivity tv = open(home, "TV", LiveTvActivity.class);
    assertTrue(texts(tv.findViewById(R.id.flContent)).contains("Football: Sparta - Slavia"));
    assertEquals("TV", tv.getSupportActionBar().getTitle());
    AppCompatActivity guide = open(home, "TV guide", SlotMachineGuideActivity.class);
    assertTrue(texts(guide.findViewById(R.id.flContent)).contains("Evening news"));
    AppCompatActivity replay = open(home, "Replay", ReplayTabsActivity.class);
    assertTrue(texts(replay.findViewById(R.id.flContent)).contains("Detectives"));
    assertEquals("Replay", replay.getSupportActionBar().getTitle());
    // a section opened from another section replaces it; home stays under them
    AppCompatActivity catchups = open(replay, "Catch-ups", CatchupsActivity.class);
    assertTrue(replay.isFinishing());
    assertFalse(home.isFinishing());
    assertTrue(texts(catchups.findViewById(R.id.flContent)).contains("Sport"));
    assertEquals("Catch-ups", catchups.getSupportActionBar().getTitle());
    // Discover from a section goes back to the home below, not to a second one
    find(catchups.findViewById(R.id.drawerEntries), "Discover").performClick();
    Intent back = shadowOf(catchups).getNextStartedActivity();
    // assertEquals on the whole flag set means no other flag may be added to this intent.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    // The section finishes itself as it returns to home.
    assertTrue(catchups.isFinishing());
  }

  private static <T extends AppCompatActivity> T open(Activity from, String entry, Class<T> screen) {
    find(from.findViewById(R.id.drawerEntries), entry).performClick();
    Intent next = shadowOf(from).getNextStartedActivity();
    // Compares class names, so the click must have targeted exactly the expected screen.
    assertEquals(screen.getName(), next.getComponent().getClassName());
    T activity = Robolectric.buildActivity(screen, next).setup().visible().get();
    settle();
    return activity;
  }

  /** The login's backend calls: the config, then the user's session. */
  public static void logIn(String user) {
    DataProvider dp = ExApplication.getDataProvider();
    // blockingGet runs each call on the test thread, so the session is stored before logIn
    // returns.
    ExApplication.getAppComponent().getRemoteConfigProvider().load().blockingGet();
    String secret = dp.loginApi().login(new LoginRequest("norvator", user, "heslo", "test-device", "Test")).blockingGet().body().getSecret();
    // Stores the credentials together with the secret the login call returned.
    dp.account().loggedIn(new Account.SavedLogin("norvator", user, "heslo"), secret);
  }

  public static void settle() {
    // Three one-second idles of the main looper. They let posted work run, along with what that
    // work posts in turn; anything scheduled further out stays queued.
    for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  public static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    // A text is kept only when its view is visible and non-empty. A hidden group skips its whole
    // subtree, but ancestors above the starting view are not checked.
    if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return texts;
  }

  /** The shown view with the text (its parents shown too). */
  public static View findShown(View view, String text) {
    // Unlike find, a hidden view ends the search of its subtree, so the match and every view
    // between it and the start are visible.
    if (view.getVisibility() != View.VISIBLE) return null;
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = findShown(((ViewGroup) view).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * Searches depth-first and returns the first match, ignoring visibility. It returns null when no
   * text matches, so a caller that clicks the result would throw NullPointerException.
   */
  public static View find(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }
}

/*
 * Runs the recordings overview screen in Robolectric against the operator backend of the
 * BackendRule field. Each test logs in first, then opens the screen directly or through another
 * screen and reads back the visible texts. Tests that need other data change the backend's JSON
 * (through lucie()) or the app config before the screen is built, because the screen reads them
 * when it loads. open and follow build activities through setup and visible and then settle, so
 * pending loads and posted work finish before any assertion. find locates a view by its exact text
 * so the test can click it.
 */
package app.norvator.tv.norvator.pvr;

import static app.norvator.tv.norvator.drawer.DrawerTest.settle;
import static app.norvator.tv.norvator.drawer.DrawerTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.homepage.m7discovery.M7DiscoveryActivity;
import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity;
import app.norvator.tv.norvator.parentalcontrol.ParentalPinTest;
import app.norvator.tv.norvator.pvr.overview.RecordingsOverviewActivity;
import app.norvator.tv.norvator.pvr.storage.StorageActivity;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.vod.PinView;
import nl.streamgroup.skylinkcz.R;

/** The recordings overview: each recorder's tabs and recordings from the backend, its footer, PIN, unscheduling, errors. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsOverviewTest {
  /**
   * JUnit builds a new rule for each test, and its before() reads the data file again, so one
   * test's data edits do not reach the next.
   */
  @Rule public BackendRule rule = new BackendRule();

  /** Logs in as the login does (the backend's config, then the session). */
  static void login(String user, String password) {
    // blockingGet makes the config load finish before the session is requested, so the login and
    // every screen opened later see that config.
    ExApplication.getAppComponent().getRemoteConfigProvider().load().blockingGet();
    ParentalPinTest.login(user, password);
  }

  @Test
  public void networkRecordingsFromTheDrawerWithTabsAndFooter() {
    login("lucie", "heslo");
    M7DiscoveryActivity home = Robolectric.buildActivity(M7DiscoveryActivity.class).setup().get();
    settle();
    // find climbs from the "Recordings" label to its nearest clickable ancestor, so the click
    // reaches the drawer entry's handler.
    find(home.findViewById(R.id.drawerEntries), "Recordings").performClick();
    // follow asserts that the drawer started the overview activity and builds it from the intent
    // the drawer used.
    RecordingsOverviewActivity overview = follow(home, RecordingsOverviewActivity.class);
    List<String> shown = texts(overview.getContentContainer());
    assertTrue(shown.toString(), shown.containsAll(List.of("All recordings", "Series", "Adult", "Yesterday's match", "Detectives: The Harbour")));
    assertFalse(shown.contains("Night club"));   // the adult recording only in its tab
    // 10 h of recording time, 100 + 60 + 60 min recorded
    assertEquals(List.of("Available: 6 h 20 min", "3 h 40 min"), texts(overview.getFooterContainer()));
  }

  @Test
  public void localRecordingsOfTheBoxWithRecurringTabAndItsSpace() {
    login("lucie", "heslo");
    // The recorder type is switched after login, which loaded the backend config, and before the
    // screen is built.
    ExApplication.getDataProvider().getConfig().setPvrType("lpvr");
    RecordingsOverviewActivity overview = open();
    List<String> shown = texts(overview.getContentContainer());
    assertTrue(shown.toString(), shown.containsAll(List.of("All recordings", "Recurring recordings", "Evening news", "Detectives: The Harbour")));
    assertFalse(shown.contains("Yesterday's match"));   // a network recording, not on the box
    // As with the network recorder, available time plus used time gives the total: 18 h 30 min + 1
    // h 30 min = 20 h.
    assertEquals(List.of("Available: 18 h 30 min", "1 h 30 min"), texts(overview.getFooterContainer()));
  }

  @Test
  public void anUnreachableBoxIsSaidAndGivesTheEmptyState() {
    login("lucie", "heslo");
    ExApplication.getDataProvider().getConfig().setPvrType("lpvr");
    // lucie() returns the object inside the backend's data, so this edit changes the backend's
    // next answer without a restart.
    lucie().getAsJsonObject("box").addProperty("online", false);
    RecordingsOverviewActivity overview = open();
    // The offline box is reported with a toast, and the screen then falls back to the empty-tabs
    // message.
    assertEquals(overview.getString(R.string.lpvr_box_unavailable), ShadowToast.getTextOfLatestToast());
    assertEquals(List.of(overview.getString(R.string.tabs_empty)), texts(overview.getContentContainer()));
    lucie().getAsJsonObject("box").addProperty("online", true);   // the box answers again: opened again, it is asked
    assertTrue(texts(open().getContentContainer()).contains("Evening news"));
  }

  @Test
  public void theAdultTabAsksForThePinAndOpensOnlyForTheRightOne() {
    login("lucie", "heslo");
    RecordingsOverviewActivity overview = open();
    ViewPager pager = overview.findViewById(R.id.tabs_view_pager);
    // Moving to the third page (index 2), which holds the adult recording, makes the overview
    // start the PIN screen for a result before it shows that page.
    pager.setCurrentItem(2);
    settle();
    // The PIN screen is built from the exact intent the overview started, so its extras and
    // request match.
    Intent askPin = shadowOf(overview).getNextStartedActivityForResult().intent;
    ParentalPinActivity pin = Robolectric.buildActivity(ParentalPinActivity.class, askPin).setup().get();
    ((PinView) pin.findViewById(R.id.pin_view)).setText("1234");
    // settle lets the PIN check finish before the PIN screen's result code is read.
    settle();
    // The PIN screen's result code goes back to the overview as the system would deliver it on
    // return; no data intent is passed.
    shadowOf(overview).receiveResult(askPin, shadowOf(pin).getResultCode(), null);
    settle();
    // With the right PIN the pager stays on the adult page and is not moved away.
    assertEquals(2, pager.getCurrentItem());
    assertTrue(texts(pager).contains("Night club"));
  }

  @Test
  public void unschedulingASeriesAsksFirstThenRemovesItAndItsRecordings() {
    login("lucie", "heslo");
    RecordingsOverviewActivity overview = open();
    ViewPager pager = overview.findViewById(R.id.tabs_view_pager);
    // Index 1 is the page that lists the scheduled series by title.
    pager.setCurrentItem(1);
    settle();
    // Clicking the series title opens a confirmation dialog; nothing is removed before it is
    // answered.
    find(pager, "Detectives").performClick();
    AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(overview.getString(R.string.unschedule_series_delete_question), shadowOf(ask).getMessage().toString());
    // Confirming deletes the series at the backend, and settle waits for the overview to reload.
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    List<String> shown = texts(overview.getContentContainer());
    // With its only series gone, the Series tab itself disappears along with that series'
    // recording, while the network recording stays.
    assertFalse(shown.toString(), shown.contains("Series"));
    assertFalse(shown.contains("Detectives: The Harbour"));
    assertTrue(shown.contains("Yesterday's match"));
    // The backend's own data shows the removal, which the screen alone would not prove.
    assertEquals(0, lucie().getAsJsonArray("seriesRecordings").size());
  }

  @Test
  public void unschedulingOneOfTwoSeriesKeepsTheTabsAndUpdatesThePages() {
    // A second series, id 8, is added to the backend's catalogue and to lucie's list before login,
    // so the overview loads both series.
    JsonObject news = new JsonObject();
    news.addProperty("id", 8);
    news.addProperty("title", "Weekly news");
    rule.backend.data.getAsJsonArray("recordingSeries").add(news);
    lucie().getAsJsonArray("seriesRecordings").add(8);
    login("lucie", "heslo");
    RecordingsOverviewActivity overview = open();
    ViewPager pager = overview.findViewById(R.id.tabs_view_pager);
    pager.setCurrentItem(1);
    settle();
    find(pager, "Detectives").performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    List<String> shown = texts(overview.getContentContainer());
    // With one series left, the Series tab remains and shows only the remaining series.
    assertTrue(shown.toString(), shown.containsAll(List.of("Series", "Weekly news", "Yesterday's match")));
    // The exact title "Detectives" is gone from the reloaded page, not just its recording.
    assertFalse(shown.contains("Detectives"));
    assertFalse(shown.contains("Detectives: The Harbour"));
  }

  @Test
  public void theFooterOpensTheStorage() {
    login("lucie", "heslo");
    RecordingsOverviewActivity overview = open();
    overview.findViewById(R.id.recordings_footer).performClick();
    StorageActivity storage = follow(overview, StorageActivity.class);
    // Storage lists the totals and then each recording with its length: 1 h 40 + 1 h 00 + 1 h 00 =
    // 3 h 40 used of 10 h, which leaves 6 h 20.
    assertEquals(List.of("Recording time: 10 h 00 min", "Used: 3 h 40 min", "Available: 6 h 20 min",
        "Yesterday's match", "1 h 40 min", "Detectives: The Harbour", "1 h 00 min", "Night club", "1 h 00 min"),
        texts(storage.findViewById(R.id.flContent)));
  }

  @Test
  public void aUserWithoutRecorderSeesTheEmptyState() {
    // jan has no recorder, so the overview gets no tabs and shows only the empty message.
    login("jan", "heslo123");
    RecordingsOverviewActivity overview = open();
    assertEquals(List.of(overview.getString(R.string.tabs_empty)), texts(overview.getContentContainer()));
  }

  @Test
  public void theBackendFailingShowsTheUnknownErrorAndClosing() {
    login("lucie", "heslo");
    // The backend is stopped after login, so every request the screen makes fails.
    rule.backend.stop();
    RecordingsOverviewActivity overview = open();
    // A failed load shows the generic error dialog, and its positive button closes the screen.
    AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(overview.getString(R.string.unknown_error_message), shadowOf(error).getMessage().toString());
    error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    assertTrue(overview.isFinishing());
  }

  /**
   * Finds lucie's user object in the backend's data by username, and edits to it change what the
   * backend answers. It throws AssertionError when no such user exists.
   */
  private JsonObject lucie() {
    for (JsonElement user : rule.backend.data.getAsJsonArray("users")) {
      if (user.getAsJsonObject().get("username").getAsString().equals("lucie")) return user.getAsJsonObject();
    }
    throw new AssertionError("no lucie in the data");
  }

  /**
   * Builds the overview through setup and visible so it is attached and laid out, then settles
   * until its loads and posted work are done.
   */
  private static RecordingsOverviewActivity open() {
    RecordingsOverviewActivity overview = Robolectric.buildActivity(RecordingsOverviewActivity.class).setup().visible().get();
    settle();
    return overview;
  }

  /**
   * Takes the next intent the given activity started, asserts that it targets the expected class,
   * and builds that activity from it. getNextStartedActivity removes the intent from the queue, so
   * a later call sees the following one. Unlike BackendRule.follow, this also makes the activity
   * visible and settles.
   */
  private static <T extends Activity> T follow(Activity from, Class<T> expected) {
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(expected.getName(), next.getComponent().getClassName());
    T activity = Robolectric.buildActivity(expected, next).setup().visible().get();
    settle();
    return activity;
  }

  /**
   * Depth-first search for the first TextView whose text equals the given string exactly; it
   * returns null when nothing matches.
   */
  static View find(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        // Each recursion level replaces a non-clickable match with its parent. The result is the
        // label's nearest clickable ancestor, or the search root when none of them is clickable.
        if (found != null) return found.isClickable() || !(found.getParent() instanceof View) ? found : (View) found.getParent();
      }
    }
    return null;
  }
}

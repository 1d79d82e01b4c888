/*
 * Drives the home discovery screen end to end against BackendRule's fake backend, whose JSON data
 * each test edits before or after building activities. Activities are started with Robolectric and
 * chained by hand: the intent one activity starts is built into the next, and results are handed
 * back with receiveResult. The home helper logs in through the API rather than the screens, builds
 * the home activity and lets the main looper run. texts and find walk the view tree, so asserts
 * are on visible text in layout order, and broadcasts then show which sections reload.
 */
package app.norvator.tv.norvator.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.homepage.m7discovery.M7DiscoveryActivity;
import app.norvator.tv.norvator.homepage.m7discovery.view_all.DiscoveryViewAllActivity;
import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.login.LoginRequest;
import app.norvator.tv.norvator.login.login_types.norvator.NorvatorLoginActivity;
import app.norvator.tv.norvator.login.splash.SplashActivity;
import app.norvator.tv.norvator.openx.BannerView;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.pvr.PvrReceiverFilters;
import app.norvator.tv.norvator.start.BackendRule;
import backend.OperatorBackend;
import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
  /**
   * A backend per test; tests change rule.backend.data, which is what the backend answers with.
   */
  @Rule public BackendRule rule = new BackendRule();
  private DataProvider dp;
  private OperatorBackend backend;

  @Before
  public void backend() {
    // The application's own provider, so login state set here is what the activities see.
    dp = ExApplication.getDataProvider();
    backend = rule.backend;
  }

  @Test
  public void afterLoginHomeListsTheConfiguredSectionsInOrderWithTheirItems() {
    // Set before the splash starts, so the login flow below runs with free registration off.
    backend.data.addProperty("freeRegistration", false);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The splash starts login for a result; this intent is kept to route login's result back
    // later.
    Intent toLogin = shadowOf(splash).getNextStartedActivityForResult().intent;
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
    settle();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    // peek leaves the intent queued, so follow can still take it, while this copy routes the
    // credentials result back.
    Intent toCredentials = shadowOf(login).peekNextStartedActivityForResult().intent;
    NorvatorLoginActivity credentials = follow(login, NorvatorLoginActivity.class);
    ((EditText) credentials.findViewById(R.id.username)).setText("petr");
    ((EditText) credentials.findViewById(R.id.password)).setText("heslo");
    credentials.findViewById(R.id.login_button).performClick();
    // Robolectric does not pass results between activities itself, so the credentials screen's
    // result code and intent are handed to login by hand.
    shadowOf(login).receiveResult(toCredentials, shadowOf(credentials).getResultCode(), shadowOf(credentials).getResultIntent());
    settle();
    // Login's result goes back to the splash, which then starts the home screen.
    shadowOf(splash).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
    M7DiscoveryActivity home = follow(splash, M7DiscoveryActivity.class);
    // "Weather" is a type the app doesn't know: left out; the films row shows 5 of the 6 and "more"
    assertEquals(List.of("On TV now", "Football: Sparta - Slavia", "Nova", "Evening news", "CT1",
        "New films", "All new films", "The Bridge", "HBO", "Northern Lights", "HBO", "Mountain Rescue", "Voyo",
        "Old Town", "Voyo", "River Song", "HBO",
        "My recordings", "Yesterday's match", "Nova"), texts(home.findViewById(R.id.flContent)));
  }

  @Test
  public void moreOpensTheWholeSectionAndViewAllWithoutSectionCloses() {
    M7DiscoveryActivity home = home("petr");
    // Clicking the films row's "more" text starts the view-all activity, which is built from that
    // intent.
    find(home.findViewById(R.id.flContent), "All new films").performClick();
    ActivityController<DiscoveryViewAllActivity> viewAll = Robolectric.buildActivity(DiscoveryViewAllActivity.class,
        shadowOf(home).getNextStartedActivity()).setup();
    settle();
    // All 12 items of the section, against the 5 shown on the home row.
    List<String> all = List.of("The Bridge", "HBO", "Northern Lights", "HBO", "Mountain Rescue", "Voyo",
        "Old Town", "Voyo", "River Song", "HBO", "Last Summer", "Voyo");
    assertEquals(all, texts(viewAll.get().findViewById(R.id.flContent)));
    assertEquals("New films", viewAll.get().getSupportActionBar().getTitle());
    viewAll.recreate();   // the section comes back from the saved state
    settle();
    assertEquals(all, texts(viewAll.get().findViewById(R.id.flContent)));

    // Started without a section, the view-all screen finishes at once and shows the
    // content_missing toast.
    DiscoveryViewAllActivity empty = Robolectric.buildActivity(DiscoveryViewAllActivity.class).setup().get();
    assertTrue(empty.isFinishing());
    assertEquals(home.getString(R.string.content_missing), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void topBannerIsRequestedForItsZoneAndShownNoAdLeavesItHidden() {
    BannerView banner = home("petr").findViewById(R.id.bannerView);
    // The first ad request targets zone 3, and the 320-wide drawable shows the banner was loaded.
    assertTrue(backend.openX.requests.get(0).startsWith("/www/delivery/avw.php?zoneid=3&"));
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertEquals(320, banner.getDrawable().getIntrinsicWidth());

    // zone 4 has only a banner targeted at another source: no ad
    backend.data.getAsJsonObject("home").getAsJsonObject("adZones").addProperty("MobileDevice.Top.Banner", 4);
    assertEquals(View.GONE, home("petr").findViewById(R.id.bannerView).getVisibility());
  }

  @Test
  public void smsLoginPromptOpensLoginAndBroadcastsReloadTheSections() {
    backend.data.getAsJsonObject("home").addProperty("smsLogin", true);
    // A saved login whose session is then invalidated leaves stored credentials but no session.
    dp.account().loggedIn(new Account.SavedLogin("norvator", "old", "x"), "expired");
    dp.account().invalidateSession();
    // null skips the API login and loads only the remote config.
    M7DiscoveryActivity anonymous = home(null);
    find(anonymous.getWindow().getDecorView(), anonymous.getString(R.string.sms_login_prompt_action)).performClick();
    assertEquals(LoginActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());
    // Tapping the prompt clears the saved login as it opens login.
    assertNull(dp.account().getSavedLogin());

    M7DiscoveryActivity home = home("petr");
    // Third entry of the backend's users; p3 is added to its recordings.
    JsonObject petr = backend.data.getAsJsonArray("users").get(2).getAsJsonObject();
    petr.getAsJsonArray("recordings").add("p3");
    // A programme title changes too, so the next asserts can tell whether programmes were
    // reloaded.
    backend.data.getAsJsonArray("programs").get(0).getAsJsonObject().addProperty("title", "Late news");
    LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(PvrReceiverFilters.RECORDINGS_CHANGED));   // as NpvrManager tells it
    settle();
    List<String> shown = texts(home.findViewById(R.id.flContent));
    assertTrue(shown.contains("Cooking together"));
    assertFalse(shown.contains("Late news"));   // only the recordings were reloaded
    // offerChanged reloads the programme sections as well, so the new title now shows.
    LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("offerChanged"));
    settle();
    assertTrue(texts(home.findViewById(R.id.flContent)).contains("Late news"));
  }

  @Test
  public void aSectionThatFailsToLoadSaysSoAndIsLoadedAgainOnRefresh() {
    // Without vods the films section fails while the others still load; the element is kept to
    // restore it.
    JsonElement vods = backend.data.remove("vods");
    M7DiscoveryActivity home = home("petr");
    List<String> shown = texts(home.findViewById(R.id.flContent));
    // The failing section keeps its title and shows the load error in place of its items.
    assertTrue(shown.containsAll(List.of("New films", home.getString(R.string.discovery_load_error), "Yesterday's match")));
    assertFalse(shown.contains("All new films"));
    backend.data.add("vods", vods);
    // offerChanged loads the section again now that the data is back.
    LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("offerChanged"));
    settle();
    assertTrue(texts(home.findViewById(R.id.flContent)).containsAll(List.of("All new films", "The Bridge")));
  }

  @Test
  public void aSectionOfStationsShowsOnlyThoseStationsProgrammes() {
    // An EPG section limited to station 2.
    JsonObject section = new JsonObject();
    section.addProperty("type", "EPG");
    section.addProperty("title", "On Nova");
    JsonArray stations = new JsonArray();
    stations.add(2);
    section.add("stations", stations);
    JsonArray sections = new JsonArray();
    sections.add(section);   // first, so the list lays it out
    sections.addAll(backend.data.getAsJsonObject("home").getAsJsonArray("discovery"));
    backend.data.getAsJsonObject("home").add("discovery", sections);
    List<String> texts = texts(home("petr").findViewById(R.id.flContent));
    // texts.toString() is the failure message, listing all shown text.
    assertTrue(texts.toString(), texts.containsAll(List.of("On Nova", "Football: Sparta - Slavia")));
    assertFalse(texts.toString(), texts.contains("Detectives") || texts.contains("Cooking together"));
  }

  /** The home screen with the backend's config, for the user logged in at the backend (null: no session). */
  private M7DiscoveryActivity home(String user) {
    // With a user, log in through the API; without one, only fetch the config so the screen opens
    // with no session.
    if (user != null) logIn(user);
    else ExApplication.getAppComponent().getRemoteConfigProvider().load().blockingGet();
    M7DiscoveryActivity home = Robolectric.buildActivity(M7DiscoveryActivity.class).setup().get();
    // Lets posted work and responses finish before tests read the views.
    settle();
    return home;
  }

  /** The login's backend calls: the config, then the user's session (LoginPresenter's path). */
  private void logIn(String user) {
    // The config is loaded before the login call, and the returned secret becomes the stored
    // session.
    ExApplication.getAppComponent().getRemoteConfigProvider().load().blockingGet();
    String secret = dp.loginApi().login(new LoginRequest("norvator", user, "heslo", "test-device", "Test")).blockingGet().body().getSecret();
    dp.account().loggedIn(new Account.SavedLogin("norvator", user, "heslo"), secret);
  }

  private static <T extends Activity> T follow(Activity from, Class<T> expected) {
    // Takes the next started intent, asserts it targets the expected activity and builds it; the
    // intent is consumed, so a second call sees the next one.
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(expected.getName(), next.getComponent().getClassName());
    T activity = Robolectric.buildActivity(expected, next).setup().get();
    settle();
    return activity;
  }

  private static void settle() {
    // Runs main-looper tasks due within one second of fake time, delayed ones included.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    // Only visible TextViews with non-empty text count, a hidden view's whole subtree is skipped,
    // and order is depth-first from the root.
    if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return texts;
  }

  private static View find(View view, String text) {
    // Returns the first view in depth-first order whose text equals the string, regardless of
    // visibility, or null if none does.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }
}

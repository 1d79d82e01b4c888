/*
 * Opens single screens against the stub backend and checks what they show and what they return.
 * The screens covered are STB selection, which groups devices under labels; the free-registration
 * web page and its JavaScript bridge; the scanner information text; and in-app messaging deep
 * links. Tests log in either by posting to the backend's api/login and handing the returned secret
 * to the account, or by driving the login screen's dialog. idle runs after each action that starts
 * asynchronous work, so the view state is settled before assertions, and follow opens the activity
 * the previous one started.
 */
package app.norvator.tv.norvator.start;

import static app.norvator.tv.norvator.start.BackendRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.fcm.InAppMessagingDeepLinkActivity;
import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.login.freeRegistration.FreeRegistrationWebViewActivity;
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity;
import app.norvator.tv.norvator.login.splash.SplashActivity;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.stb.selection.StbSelectionActivity;
import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  @Rule public BackendRule backend = new BackendRule();

  @Test
  public void stbSelectionListsBoxesAndSmartTvsUnderTheirLabelsAndReturnsTheChoice() throws Exception {
    // Logs in at the backend directly rather than through a screen. The secret from the JSON reply
    // is saved with the login, so StbSelectionActivity can load the account's devices.
    HttpURLConnection login = (HttpURLConnection) new URL(backend.backend.baseUrl() + "api/login").openConnection();
    login.setDoOutput(true);
    login.getOutputStream().write("{\"type\":\"norvator\",\"username\":\"jan\",\"password\":\"heslo123\",\"deviceId\":\"phone\"}".getBytes());
    String secret = JsonParser.parseReader(new InputStreamReader(login.getInputStream())).getAsJsonObject().get("secret").getAsString();
    ExApplication.getDataProvider().account().loggedIn(new Account.SavedLogin("norvator", "jan", "heslo123"), secret);

    StbSelectionActivity screen = Robolectric.buildActivity(StbSelectionActivity.class).setup().get();
    idle();
    RecyclerView list = screen.findViewById(R.id.chooser_rv);
    // Measures and lays out the RecyclerView by hand at 1000x2000; without a layout pass it has no
    // child views to read.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    List<String> rows = new ArrayList<>();
    // Each row, headers included, is read as a TextView, so the list holds labels and device names
    // in adapter order.
    for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
    assertEquals(List.of("TV decoders", "Living room decoder", "Bedroom decoder", "Smart TVs", "Kitchen Smart TV"), rows);

    // Row 0 is the TV decoders header, and clicking it leaves the screen open. Row 2 is Bedroom
    // decoder, which finishes the screen with RESULT_OK and selects stb-2.
    list.getChildAt(0).performClick();
    assertFalse(screen.isFinishing());
    list.getChildAt(2).performClick();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertEquals("stb-2", ExApplication.getAppComponent().stbServerController().selected().getId());
  }

  @Test
  public void freeRegistrationOfferOpensThePageWhoseSameOriginMessageLogsTheNewAccountIn() throws Exception {
    // With PARAM_LOGIN_AT_START set, LoginActivity offers free registration in a dialog. Its
    // positive button starts the registration page for a result.
    Intent atStart = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(LoginActivity.PARAM_LOGIN_AT_START, true);
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, atStart).setup().get();
    idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // Kept so the page's result can be fed back to LoginActivity with receiveResult further down.
    Intent pageIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
    FreeRegistrationWebViewActivity screen = BackendRule.follow(login, FreeRegistrationWebViewActivity.class);
    String page = backend.backend.baseUrl() + "register";
    WebView web = screen.findViewById(R.id.webview);
    assertEquals(page, shadowOf(web).getLastLoadedUrl());
    FreeRegistrationWebViewActivity.JavascriptBridge bridge =
        (FreeRegistrationWebViewActivity.JavascriptBridge) shadowOf(web).getJavascriptInterface("Android");
    // Page statistics events map to analytics names: confirm becomes free_registration_confirmed,
    // and error becomes free_registration_error with its extradata appended after a colon.
    // free_registration_opened was recorded when the page opened.
    bridge.statistics("{\"event\":\"registration_free_webview_confirm\"}");
    bridge.statistics("{\"event\":\"registration_free_webview_error\",\"extradata\":\"mail taken\"}");
    assertEquals(List.of("free_registration_opened", "free_registration_confirmed", "free_registration_error:mail taken"),
        ExApplication.getDataProvider().analytics().getEvents());

    // Posts to the same register URL to get the account JSON that the page would hand to the
    // bridge.
    HttpURLConnection register = (HttpURLConnection) new URL(page).openConnection();
    register.setDoOutput(true);
    register.getOutputStream().write("{}".getBytes());
    String account = new String(register.getInputStream().readAllBytes());
    // While a different origin is the current history entry, postMessage is ignored and the screen
    // stays open.
    shadowOf(web).pushEntryToHistory("https://elsewhere.example/register");
    bridge.postMessage(account);
    idle();
    assertFalse(screen.isFinishing());

    // Once the current entry is the page itself, the same message is accepted and the screen
    // returns RESULT_OK.
    shadowOf(web).pushEntryToHistory(page);
    bridge.postMessage(account);
    idle();
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // Robolectric does not pass results between activities, so the page's result is handed to
    // LoginActivity by hand. LoginActivity then logs the account in and saves the account's id as
    // the username.
    shadowOf(login).receiveResult(pageIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    idle();
    assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    assertEquals(JsonParser.parseString(account).getAsJsonObject().get("id").getAsString(),
        ExApplication.getDataProvider().account().getSavedLogin().getUsername());
  }

  @Test
  public void scannerInformationNamesTheApp() {
    ScannerInformationActivity screen = Robolectric.buildActivity(ScannerInformationActivity.class).setup().get();
    // The description is scanner_information formatted with the app's name as its argument.
    assertEquals(screen.getString(R.string.scanner_information, "Skylink"), ((TextView) screen.findViewById(R.id.description)).getText().toString());
    assertEquals(screen.getString(R.string.scanner_information_title), screen.getSupportActionBar().getTitle());
  }

  @Test
  public void inAppMessagingDeepLinkIsSavedAndOpened() {
    // A web URL leaves the app: the activity finishes at once and starts an activity for the same
    // URI.
    InAppMessagingDeepLinkActivity web = Robolectric.buildActivity(InAppMessagingDeepLinkActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.skylink.cz/offer"))).setup().get();
    assertTrue(web.isFinishing());
    assertEquals(Uri.parse("https://www.skylink.cz/offer"), shadowOf(web).getNextStartedActivity().getData());

    // An in-app link is stored in the deep link repository, and SplashActivity is started to act
    // on it. takeDeepLink hands back that stored link.
    InAppMessagingDeepLinkActivity app = Robolectric.buildActivity(InAppMessagingDeepLinkActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("skylink://inapp/channel/7"))).setup().get();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("skylink://inapp/channel/7", ExApplication.getDataProvider().deepLinkRepository().takeDeepLink());
  }
}

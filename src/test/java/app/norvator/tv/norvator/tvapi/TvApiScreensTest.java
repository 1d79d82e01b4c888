/*
 * Checks three settings screens against the fake backend: the speed test web page with its
 * spinner, the feedback form driven by remote config, and the consent screen with its detail page
 * and save. Whenever a test edits backend data that the remote config carries, it reloads the
 * config with blockingGet before building the next activity, so the activity reads the new value.
 * The consent test logs in the same way as MembersTest.login and ends by reading the saved consent
 * back from the backend data.
 */
package app.norvator.tv.norvator.tvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.usabilla.sdk.ubform.Usabilla;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity;
import app.norvator.tv.norvator.login.LoginRequest;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.settings.usabilla_forms.UsabillaFormActivity;
import app.norvator.tv.norvator.speedTest.SpeedTestActivity;
import app.norvator.tv.norvator.start.BackendRule;
import consent.ConsentDetailFragment;
import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class TvApiScreensTest {
  @Rule public BackendRule rule = new BackendRule();

  @Test
  public void speedTestShowsTheServersPageWithASpinnerUntilItIsLoaded() {
    SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
    BackendRule.idle();
    assertEquals("Speed test", activity.getSupportActionBar().getTitle());
    ViewGroup content = activity.findViewById(R.id.flContent);
    // The WebView is the first child of the first view inside flContent.
    WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    assertEquals(rule.backend.baseUrl() + "speedtest", shadowOf(web).getLastLoadedUrl());
    View spinner = activity.findViewById(R.id.progressBar);
    assertEquals(View.VISIBLE, spinner.getVisibility());
    // The test calls the WebViewClient's onPageFinished itself. After the main looper advances one
    // second, the spinner is GONE.
    shadowOf(web).getWebViewClient().onPageFinished(web, rule.backend.baseUrl() + "speedtest");
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    assertEquals(View.GONE, spinner.getVisibility());
  }

  @Test
  public void usabillaFormIsShownAndClosesWhenSent() {
    // the backend's config names no form: the page says so and closes
    rule.backend.data.remove("usabillaFormId");
    // Without this reload, the config read by the activity would still hold the removed form id.
    ExApplication.getAppComponent().getRemoteConfigProvider().load().blockingGet();
    UsabillaFormActivity none = Robolectric.buildActivity(UsabillaFormActivity.class).setup().get();
    assertEquals("The feedback form is not available.", ShadowToast.getTextOfLatestToast());
    // With no form id, the activity shows a toast and finishes during setup.
    assertTrue(none.isFinishing());

    rule.backend.data.addProperty("usabillaFormId", "form-42");
    ExApplication.getAppComponent().getRemoteConfigProvider().load().blockingGet();
    UsabillaFormActivity page = Robolectric.buildActivity(UsabillaFormActivity.class).setup().get();
    BackendRule.idle();
    assertEquals("Feedback", page.getSupportActionBar().getTitle());
    // The form is a fragment added under the tag "formFragmentTag". Its view's child 0 is the text
    // field and child 1 the control that sends the form.
    Fragment form = page.getSupportFragmentManager().findFragmentByTag("formFragmentTag");
    ViewGroup fields = (ViewGroup) form.getView();
    ((EditText) fields.getChildAt(0)).setText("Great app");
    fields.getChildAt(1).performClick();
    BackendRule.idle();
    assertTrue(page.isFinishing());
    // Sent feedback is recorded as "formId: text", so this checks that the form id and the typed
    // text were submitted together.
    assertTrue(Usabilla.sentFeedback.contains("form-42: Great app"));
  }

  @Test
  public void gdprConsentsAreShownChangedAndSavedOnClose() {
    DataProvider dp = ExApplication.getDataProvider();
    String secret = dp.loginApi().login(new LoginRequest("norvator", "petr", "heslo", "phone-7", "Phone"))
        .blockingGet().body().getSecret();
    dp.account().loggedIn(new Account.SavedLogin("norvator", "petr", "heslo"), secret);

    // The intent comes from the activity's own Companion.createIntent, opened from the SETTINGS
    // source.
    Activity gdpr = Robolectric.buildActivity(GdprConfigureActivity.class,
        GdprConfigureActivity.Companion.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), GdprConfigureActivity.ConfigureSource.SETTINGS)).setup().get();
    BackendRule.idle();
    ViewGroup rows = gdpr.findViewById(R.id.gdpr_consents);
    // The logged-in user has two consents in the backend: the first is on and the second is off.
    assertEquals(2, rows.getChildCount());
    assertEquals("Usage analytics", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
    assertTrue(((android.widget.Checkable) rows.getChildAt(0).findViewById(R.id.settings_switch)).isChecked());
    View personalisation = rows.getChildAt(1);
    assertFalse(((android.widget.Checkable) personalisation.findViewById(R.id.settings_switch)).isChecked());
    // Toggling the switch only changes the screen's state. The backend value is checked after
    // save, further down.
    personalisation.findViewById(R.id.settings_switch).performClick();
    BackendRule.idle();

    // a row opens the consent's detail; back returns to the list
    rows.getChildAt(0).performClick();
    BackendRule.idle();
    // Tapping a row replaces the list in R.id.container with a ConsentDetailFragment showing that
    // consent's description.
    assertTrue(((GdprConfigureActivity) gdpr).getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConsentDetailFragment);
    assertTrue(((TextView) gdpr.findViewById(R.id.description)).getText().toString().startsWith("We measure"));
    gdpr.onBackPressed();
    BackendRule.idle();
    // Back pops the detail, and the list's save button is present again.
    assertNotNull(gdpr.findViewById(R.id.gdpr_save));

    ((Button) gdpr.findViewById(R.id.gdpr_save)).performClick();
    BackendRule.idle();
    // Saving finishes the screen with RESULT_OK.
    assertEquals(Activity.RESULT_OK, shadowOf(gdpr).getResultCode());
    assertTrue(gdpr.isFinishing());
    // Index 2 of "users" is the logged-in account, whose stored personalisation consent is now
    // true.
    JsonObject petr = rule.backend.data.getAsJsonArray("users").get(2).getAsJsonObject();
    assertTrue(petr.getAsJsonObject("consents").get("personalisation").getAsBoolean());
  }
}

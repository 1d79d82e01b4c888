/*
 * Drives the members screen against the fake backend from BackendRule. The tests cover listing,
 * adding, renaming, the member limit, a refusal from the backend, and the logged-out and
 * stale-session paths. Tests that need a session call login before building MembersActivity,
 * because the screen reads the stored account when it starts. The helpers names and save read and
 * fill the screen's views. After every action that reaches the backend, the tests call
 * BackendRule.idle, so the response has been applied before the next assertion reads a view.
 */
package app.norvator.tv.norvator.tvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity;
import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.login.LoginRequest;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.tvapi.members.MembersActivity;
import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {
  /**
   * The rule supplies the fake backend whose data the tests read back through rule.backend.data,
   * and the idle call used after each step.
   */
  @Rule public BackendRule rule = new BackendRule();

  /**
   * Performs a real login request and blocks on it with blockingGet, then stores the saved login
   * together with the returned secret as the account's session.
   */
  static void login() {
    DataProvider dp = ExApplication.getDataProvider();
    String secret = dp.loginApi().login(new LoginRequest("norvator", "petr", "heslo", "phone-7", "Phone"))
        .blockingGet().body().getSecret();
    dp.account().loggedIn(new Account.SavedLogin("norvator", "petr", "heslo"), secret);
  }

  /**
   * Joins the text of every row of members_list, each followed by a semicolon, so one member gives
   * "petr;". Each child is cast to TextView, so a row of any other view type would throw.
   */
  static String names(Activity activity) {
    ViewGroup list = activity.findViewById(R.id.members_list);
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < list.getChildCount(); i++) out.append(((TextView) list.getChildAt(i)).getText()).append(';');
    return out.toString();
  }

  static void save(Activity activity, String name) {
    ((EditText) activity.findViewById(R.id.member_name)).setText(name);
    // The click only sends the request; the screen changes once the response arrives.
    activity.findViewById(R.id.member_save).performClick();
    // Idling here lets the save response update the list before the caller asserts on it.
    BackendRule.idle();
  }

  @Test
  public void membersOfTheAccountAreListedAddedAndRenamedUpToTheLimit() {
    login();
    MembersActivity activity = Robolectric.buildActivity(MembersActivity.class).setup().get();
    BackendRule.idle();
    assertEquals("petr;", names(activity));
    // The account starts with one of its three allowed members, so adding is still enabled.
    assertEquals("1 of 3 members", ((TextView) activity.findViewById(R.id.members_count)).getText().toString());
    assertTrue(activity.findViewById(R.id.members_add).isEnabled());
    activity.findViewById(R.id.members_add).performClick();
    BackendRule.idle();
    // A blank name is rejected on the form itself, which is why member_name can still be read on
    // the next line.
    save(activity, "  ");   // no name: stays on the form
    assertEquals("Enter a name", ((EditText) activity.findViewById(R.id.member_name)).getError().toString());
    save(activity, "Anna");
    assertEquals("petr;Anna;", names(activity));

    ((ViewGroup) activity.findViewById(R.id.members_list)).getChildAt(1).performClick();
    BackendRule.idle();
    assertEquals("Anna", ((EditText) activity.findViewById(R.id.member_name)).getText().toString());
    save(activity, "Anna K.");
    activity.findViewById(R.id.members_add).performClick();
    BackendRule.idle();
    save(activity, "Jan");
    assertEquals("petr;Anna K.;Jan;", names(activity));
    // The rename plus one more add brings the count to 3 of 3, which is what disables the add
    // button.
    assertEquals("3 of 3 members", ((TextView) activity.findViewById(R.id.members_count)).getText().toString());
    assertFalse(activity.findViewById(R.id.members_add).isEnabled());
    // The rename is checked in the backend data: the third entry of "users" (index 2) is the
    // logged-in account, and its member at index 1 is the renamed one.
    assertEquals("Anna K.", rule.backend.data.getAsJsonArray("users").get(2).getAsJsonObject()
        .getAsJsonArray("members").get(1).getAsJsonObject().get("name").getAsString());

    activity.findViewById(R.id.members_privacy).performClick();
    // The privacy button starts the consent screen without asking for a result, so the plain
    // getNextStartedActivity finds it.
    assertEquals(GdprConfigureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aRefusalOfTheBackendShowsItsErrorText() {
    login();
    MembersActivity activity = Robolectric.buildActivity(MembersActivity.class).setup().get();
    BackendRule.idle();
    ((ViewGroup) activity.findViewById(R.id.members_list)).getChildAt(0).performClick();
    BackendRule.idle();
    activity.findViewById(R.id.member_delete).performClick();
    BackendRule.idle();
    // The error appears in the latest dialog, and its message view holds the text the backend
    // sent.
    TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    assertEquals("The account's own member can't be removed", message.getText().toString());
  }

  @Test
  public void loggedOutTheScreenAsksForALoginThenTheConsents() {
    // With no session stored, the screen starts LoginActivity for a result instead of loading
    // members.
    MembersActivity activity = Robolectric.buildActivity(MembersActivity.class).setup().get();
    BackendRule.idle();
    Intent loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
    login();
    // A session now exists, and RESULT_OK is delivered for the original login intent; the screen
    // then asks for the consents before showing the list.
    shadowOf(activity).receiveResult(loginIntent, Activity.RESULT_OK, null);
    BackendRule.idle();
    Intent gdpr = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(GdprConfigureActivity.class.getName(), gdpr.getComponent().getClassName());
    assertEquals("petr;", names(activity));
  }

  @Test
  public void aSessionTheBackendNoLongerKnowsSendsToTheLogin() {
    // "stale" is a secret the backend does not know, so the members request fails with an unknown
    // session.
    ExApplication.getDataProvider().account().loggedIn(new Account.SavedLogin("norvator", "petr", "heslo"), "stale");
    MembersActivity activity = Robolectric.buildActivity(MembersActivity.class).setup().get();
    BackendRule.idle();
    assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertNotNull(activity);
    // The screen starts the login as a plain activity and finishes itself, unlike the logged-out
    // case, where it waits for a result.
    assertEquals(true, activity.isFinishing());
  }
}

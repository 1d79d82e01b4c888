/*
 * Tests the parental PIN screen against the test backend with a logged-in user, so the PIN is
 * checked in that user's session. A wrong PIN and then the right one are typed into the same
 * screen. After each entry the backend reply is let through, and the test checks the error text,
 * the cleared field and the result code the screen leaves for its caller.
 */
package app.norvator.tv.norvator.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.login.LoginRequest;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.vod.PinView;
import nl.streamgroup.skylinkcz.R;

/** The parental PIN screen checks the PIN at the backend: OK only for the user's own PIN. */
@RunWith(RobolectricTestRunner.class)
public class ParentalPinTest {
  /**
   * Supplies the backend that both the static login helper and the PIN screen talk to, so login
   * must be called from a test while the rule is active.
   */
  @Rule public BackendRule rule = new BackendRule();

  /** Logs [user] in at the backend as the login screen does and keeps the session. */
  public static void login(String user, String password) {
    // blockingGet makes the login finish before any screen opens, and the secret from the reply
    // becomes the session handed to the account below.
    String secret = ExApplication.getDataProvider().loginApi()
        .login(new LoginRequest("norvator", user, password, "test-device", "Test phone")).blockingGet().body().getSecret();
    ExApplication.getDataProvider().account().loggedIn(new Account.SavedLogin("norvator", user, password), secret);
  }

  @Test
  public void wrongPinIsAskedAgainRightPinIsAccepted() {
    login("lucie", "heslo");
    Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
    ParentalPinActivity.startForResult(owner, 12);
    ParentalPinActivity pin = BackendRule.follow(owner, ParentalPinActivity.class);
    PinView field = pin.findViewById(R.id.pin_view);

    field.setText("9999");
    // Lets the backend's answer reach the screen before anything is asserted; read earlier, the
    // error view would not show the check's outcome yet.
    BackendRule.idle();
    TextView error = pin.findViewById(R.id.pin_error);
    assertEquals(View.VISIBLE, error.getVisibility());
    assertEquals(pin.getString(R.string.parental_pin_wrong), error.getText().toString());
    // The field is emptied after a rejected PIN, so the second entry starts from nothing instead
    // of appending to the wrong digits.
    assertEquals("", field.getPin());
    assertFalse(pin.isFinishing());
    // While the PIN is wrong the screen stays open with the canceled result, so the caller has no
    // approval yet.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());

    field.setText("1234");
    BackendRule.idle();
    assertTrue(pin.isFinishing());
    // Only after the accepted PIN does the screen finish, and it sets RESULT_OK for the caller.
    assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
  }
}

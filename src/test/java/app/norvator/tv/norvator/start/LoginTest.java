/*
 * Runs the login flow in Robolectric against the backend. openLogin builds the login screen, and
 * enterCredentials goes through the login-type chooser and the credentials screen and hands its
 * result back. The tests then check the account state, the next screen requested and the devices
 * the backend stored. One test calls the login API directly to check the backend's device-type
 * rules.
 */
package app.norvator.tv.norvator.start;

import static app.norvator.tv.norvator.start.BackendRule.follow;
import static app.norvator.tv.norvator.start.BackendRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.login.login_types.norvator.NorvatorLoginActivity;
import app.norvator.tv.norvator.stb.selection.StbSelectionActivity;
import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  @Rule public BackendRule backend = new BackendRule();

  /**
   * The login is built with an explicit intent and settled, so the chooser or logout dialog it
   * shows is ready to read.
   */
  private LoginActivity openLogin() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
    idle();
    return login;
  }

  /** Chooses the account login type, types the credentials and hands the result back to the login screen. */
  private void enterCredentials(LoginActivity login, String username, String password) {
    // The chooser must offer exactly two login types, and item 0 is the account login opened
    // below.
    AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(2, chooser.getListView().getAdapter().getCount());
    shadowOf(chooser).clickOnItem(0);
    // peek leaves the intent queued so that follow can still take it, and the same intent is later
    // passed to receiveResult.
    Intent credentialsIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
    NorvatorLoginActivity credentials = follow(login, NorvatorLoginActivity.class);
    ((EditText) credentials.findViewById(R.id.username)).setText(username);
    ((EditText) credentials.findViewById(R.id.password)).setText(password);
    credentials.findViewById(R.id.login_button).performClick();
    // The credentials screen's result code and data are delivered to the login as on return, and
    // idle lets the resulting backend call finish.
    shadowOf(login).receiveResult(credentialsIntent, shadowOf(credentials).getResultCode(), shadowOf(credentials).getResultIntent());
    idle();
  }

  @Test
  public void wrongCredentialsShowTheServerErrorAndGoodOnesLogInThroughTheStbChoice() {
    LoginActivity login = openLogin();
    // A wrong password shows the backend's error as a toast and saves no session.
    enterCredentials(login, "jan", "wrong");
    assertEquals(login.getString(R.string.pg_server_error), ShadowToast.getTextOfLatestToast());
    assertFalse(ExApplication.getDataProvider().account().isLoggedIn());

    enterCredentials(login, "jan", "heslo123");
    assertTrue(ExApplication.getDataProvider().account().isLoggedIn());
    // A successful login then asks for a set-top box choice for a result, and the login finishes
    // with RESULT_OK only after that choice returns OK.
    Intent stb = shadowOf(login).getNextStartedActivityForResult().intent;
    assertEquals(StbSelectionActivity.class.getName(), stb.getComponent().getClassName());
    shadowOf(login).receiveResult(stb, Activity.RESULT_OK, null);
    assertTrue(login.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
  }

  @Test
  public void tooManyDevicesListsThemAndReplacesTheChosenOne() {
    LoginActivity login = openLogin();
    // eva has more devices than allowed, so the login lists her devices for replacement instead of
    // finishing.
    enterCredentials(login, "eva", "tajne");
    RecyclerView devices = login.findViewById(R.id.recyclerView);
    assertTrue(devices.isShown());
    // The list is measured and laid out by hand so that its rows exist as children.
    devices.measure(0, 0);
    devices.layout(0, 0, 1000, 1000);
    TextView first = (TextView) devices.getChildAt(0);
    TextView second = (TextView) devices.getChildAt(1);
    assertEquals("Tablet", first.getText().toString());
    assertEquals("Old phone", second.getText().toString());

    // Picking the second device and confirming replaces that device with this one.
    second.performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    // The whole backend data is checked: the replaced device's name is gone and this device's
    // secret is stored.
    String devicesNow = backend.backend.data.toString();
    assertFalse(devicesNow.contains("Old phone"));
    assertTrue(devicesNow.contains(ExApplication.getDataProvider().requestsHelper().deviceSecret()));
  }

  @Test
  public void aSetTopBoxLogsInBesideTheLimitOfPhonesAndKeepsItsType() throws Exception {
    // The login API is called directly, without the screens.
    app.norvator.tv.norvator.login.LoginApi api = ExApplication.getDataProvider().loginApi();
    retrofit2.Response<app.norvator.tv.norvator.login.LoginResponse> box = api.login(
        new app.norvator.tv.norvator.login.LoginRequest("norvator", "eva", "tajne", "stb-7", "Decoder", "stb")).blockingGet();
    // The box, of type stb, is accepted although eva is at her limit, and it is stored with its
    // type.
    assertEquals(200, box.code());
    assertTrue(backend.backend.data.toString().contains("{\"id\":\"stb-7\",\"name\":\"Decoder\",\"type\":\"stb\""));
    // A phone on the same account is refused with 409 because the limit is already reached.
    retrofit2.Response<app.norvator.tv.norvator.login.LoginResponse> phone = api.login(
        new app.norvator.tv.norvator.login.LoginRequest("norvator", "eva", "tajne", "phone-9", "Phone")).blockingGet();
    assertEquals(409, phone.code());
    // only phones are offered for replacing, and only a phone can be replaced by it
    com.google.gson.JsonObject tooMany = com.google.gson.JsonParser.parseString(phone.errorBody().string()).getAsJsonObject();
    assertFalse(tooMany.get("devices").toString().contains("stb-7"));
    // Using the ticket from that 409 body to replace stb-7 is answered with 404.
    assertEquals(404, api.replaceDevice(new app.norvator.tv.norvator.login.ReplaceDeviceRequest(
        tooMany.get("ticket").getAsString(), "stb-7")).blockingGet().code());
  }

  @Test
  public void logoutAsksForConfirmation() {
    LoginActivity login = openLogin();
    enterCredentials(login, "jan", "heslo123");
    // Opening the login again while logged in asks to log out instead of showing the chooser.
    login = openLogin();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(login.getString(R.string.logout_confirmation), shadowOf(confirm).getMessage().toString());
    // The negative button keeps the session and closes the login.
    confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertTrue(ExApplication.getDataProvider().account().isLoggedIn());
    assertTrue(login.isFinishing());

    login = openLogin();
    // Confirming logs out, and the list-style chooser dialog is shown again.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(ExApplication.getDataProvider().account().isLoggedIn());
    assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getListView());
  }
}

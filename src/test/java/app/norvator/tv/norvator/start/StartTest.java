/*
 * Checks how the app starts as the manifest defines it. The application object is ExApplication,
 * the launcher intent targets SplashActivity, and with no saved login the splash screen starts
 * LoginActivity for a result with PARAM_LOGIN_AT_START set to true.
 */
package app.norvator.tv.norvator.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.login.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Rule public BackendRule backend = new BackendRule();

  @Test
  public void manifestStartsTheAppAndTheLauncherSendsALoggedOutUserToLogin() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof ExApplication);
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    // The login screen is started for a result, so it is read from the for-result queue rather
    // than from getNextStartedActivity.
    Intent login = shadowOf(splash).getNextStartedActivityForResult().intent;
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    assertTrue(login.getBooleanExtra(LoginActivity.PARAM_LOGIN_AT_START, false));
  }
}

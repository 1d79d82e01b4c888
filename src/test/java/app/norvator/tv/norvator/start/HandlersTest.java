/*
 * Tests the app-wide handlers that run outside any one screen: the periodic data refresh, the
 * foreground and refused-session checks, the batched error reporter and the lost-network callback.
 * Each test sets up the state a handler reads (the account, a static counter, the main looper's
 * clock, the network callbacks) and drives the handler directly. It then checks which activity was
 * started or what reached the backend.
 */
package app.norvator.tv.norvator.start;

import static app.norvator.tv.norvator.start.BackendRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.common.AppLifeAwareDataChangeHandler;
import app.norvator.tv.norvator.common.AppLifecycleListener;
import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity;
import app.norvator.tv.norvator.login.splash.SplashActivity;
import app.norvator.tv.norvator.no_connection.NoConnectionActivity;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.stats.errors.ErrorEntry;
import app.norvator.tv.norvator.stats.errors.NetworkErrorHandler;
import app.norvator.tv.norvator.stats.errors.ReporterNorvatorHandler;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
  @Rule public BackendRule backend = new BackendRule();

  /**
   * The account comes from the data provider once per test instance, and tests log it in or out
   * directly rather than through the login screen.
   */
  private final Account account = ExApplication.getDataProvider().account();

  @Test
  public void dataIsRefreshedOnTheFirstTickThenEveryFiveMinutes() {
    // as in a fresh process: screens resumed by earlier tests of this JVM started the app's timer
    AppLifeAwareDataChangeHandler.INSTANCE.onMoveToBackground();
    // With the counter at 59, the first run refreshes, the next 29 runs do not, and the 30th run
    // after it refreshes again.
    org.robolectric.util.ReflectionHelpers.setStaticField(AppLifeAwareDataChangeHandler.class, "withoutCallIndex", 59L);
    AppLifeAwareDataChangeHandler.RefreshTask task = new AppLifeAwareDataChangeHandler.RefreshTask();
    task.run();
    assertEquals(1, ExApplication.getDataProvider().dataChanges().getRefreshes());
    for (int tick = 0; tick < 29; tick++) task.run();
    assertEquals(1, ExApplication.getDataProvider().dataChanges().getRefreshes());
    task.run();
    assertEquals(2, ExApplication.getDataProvider().dataChanges().getRefreshes());
  }

  @Test
  public void returnToForegroundWithoutSessionOpensTheLogin() {
    // A saved login whose session is then invalidated leaves credentials but no session.
    account.loggedIn(new Account.SavedLogin("norvator", "jan", "heslo123"), "old");
    account.invalidateSession();
    ScannerInformationActivity screen = Robolectric.buildActivity(ScannerInformationActivity.class).setup().get();
    ((AppLifecycleListener) ExApplication.getAppComponent().getAppLifeObserver()).onMoveToForeground();
    // The login is started from the screen that is open.
    assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aSessionTheBackendRefusesEndsInARelogin() {
    // The backend does not know this session secret, so the screen's first request is refused.
    account.loggedIn(new Account.SavedLogin("norvator", "jan", "heslo123"), "unknown-secret");
    ScannerInformationActivity screen = Robolectric.buildActivity(ScannerInformationActivity.class).setup().get();
    idle();
    assertFalse(account.isLoggedIn());
    Intent relogin = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());

    // Building the login from that intent logs in again with the saved credentials, with nothing
    // typed.
    Robolectric.buildActivity(LoginActivity.class, relogin).setup();
    idle();
    assertTrue(account.isLoggedIn());
  }

  @Test
  public void errorsArePostedInOneBatchAfterTheReportInterval() throws Exception {
    // Two errors are queued and nothing is sent yet.
    ReporterNorvatorHandler.INSTANCE.addError(new ErrorEntry(500, "Internal error", "api/epg", 1L));
    ReporterNorvatorHandler.INSTANCE.addError(new ErrorEntry(404, "Not found", "api/vod", 2L));
    // The main looper's clock moves 59 s, which is still short of the report interval, so no batch
    // has been posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
    assertTrue(backend.backend.errorReports.isEmpty());
    // One more second reaches 60 s and triggers the send. The post completes asynchronously, so
    // the loop below polls up to 50 × 100 ms = 5 s for it to arrive.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    for (int i = 0; i < 50 && backend.backend.errorReports.isEmpty(); i++) Thread.sleep(100);
    assertEquals(1, backend.backend.errorReports.size());
    // Both errors arrive in that single report.
    assertEquals(2, backend.backend.errorReports.get(0).size());
  }

  @Test
  public void aLostConnectionStopsTheSplashAndShowsNoConnection() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    idle();
    // This takes the intent the splash started on its own, so the later check sees only what the
    // network loss started.
    shadowOf(splash).getNextStartedActivity();
    ConnectivityManager connectivity = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The callbacks registered before are recorded so that only the handler's new ones are fired
    // below.
    Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(connectivity).getNetworkCallbacks());
    NetworkErrorHandler.create((ExApplication) RuntimeEnvironment.getApplication()).registerCallback();
    for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
      // Simulates losing the active network, but only for the newly registered callbacks.
      if (!before.contains(callback)) callback.onLost(connectivity.getActiveNetwork());
    }
    assertEquals(NoConnectionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }
}

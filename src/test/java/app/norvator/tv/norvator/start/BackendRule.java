package app.norvator.tv.norvator.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.norvator.tv.norvator.ExApplication;
import backend.OperatorBackend;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Starts stubs/backend on a free port with its data file and points the app's server URL at it. */
public class BackendRule extends ExternalResource {
  public OperatorBackend backend;

  @Override
  protected void before() throws Throwable {
    // The data file is the system property "data", or the default path.
    backend = new OperatorBackend(Files.newBufferedReader(Paths.get(System.getProperty("data", "stubs/backend/data.json"))));
    // start returns the backend's base URL; the app sends every request there.
    ExApplication.getDataProvider().settings().setServerUrl(backend.start());
    // IO work runs on the calling thread, so a test sees its results without waiting.
    RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    // the manifest's process-lifecycle provider, which Robolectric does not install by itself
    Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    // a fresh process has no FirebaseApp (nor FCM token store) of an earlier test's application
    Field tokenStore = FirebaseInstanceId.class.getDeclaredField("store");
    tokenStore.setAccessible(true);
    // The field is static, so the target is null.
    tokenStore.set(null, null);
    FirebaseApp.clearInstancesForTest();
    FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    // nor a Snackbar queue still holding an earlier test's snackbar, which would keep a new one waiting,
    // nor local-broadcast receivers of an earlier test's screens, which would answer this test's broadcasts
    clearStatic("com.google.android.material.snackbar.SnackbarManager", "snackbarManager");
    clearStatic("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance");
    // nor the cast context of an earlier test, whose options came from that test's config
    clearStatic("com.google.android.gms.cast.framework.CastContext", "shared");
  }

  @Override
  protected void after() {
    backend.stop();
    // The scheduler handler is dropped, so it does not carry over to later tests in this JVM.
    RxJavaPlugins.reset();
  }

  /**
   * Only static fields, hence the null target. A missing class or field throws, and the rule
   * fails.
   */
  private static void clearStatic(String className, String field) throws ReflectiveOperationException {
    Field instance = Class.forName(className).getDeclaredField(field);
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /**
   * Runs the main-looper tasks that are due, without moving its clock.
   */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Opens the activity the given one started last, as the system would. */
  public static <T extends Activity> T follow(Activity from, Class<T> expected) {
    Intent next = shadowOf(from).getNextStartedActivity();
    // Fails naming what was started instead, null when nothing was.
    if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
      throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + next);
    }
    // Unlike the overview test's follow, the screen is not made visible.
    T activity = Robolectric.buildActivity(expected, next).setup().get();
    idle();
    return activity;
  }
}

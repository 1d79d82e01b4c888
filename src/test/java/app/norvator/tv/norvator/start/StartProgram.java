/*
 * Runs the app as the manifest launches it, without asserting anything. Starting from the
 * package's launch intent, it builds each activity, idles, and follows the next activity that one
 * started, until a screen starts none. It then prints the last screen's class and the text of
 * every shown TextView in its window. If the latest dialog is still showing, its text follows.
 * classOf turns an intent's component into a class for Robolectric, and collect walks the view
 * tree depth first.
 */
package app.norvator.tv.norvator.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program (not a test): stubs/backend on a free port with its data file (-Ddata=...),
 * ExApplication and the launcher from the manifest, then each screen the previous one opens;
 * prints the screen shown and its visible text.
 * Run: mvn -B -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
  @Rule public BackendRule backend = new BackendRule();

  @Test
  public void run() {
    System.out.println("backend: " + backend.backend.baseUrl());
    System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
    Intent next = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Activity screen = null;
    // The loop stops at the first screen that starts no further activity; that screen is the one
    // printed.
    while (next != null) {
      screen = Robolectric.buildActivity(classOf(next), next).setup().get();
      BackendRule.idle();
      // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
      // is followed once.
      next = shadowOf(screen).getNextStartedActivity();
    }
    System.out.println("screen: " + screen.getClass().getName());
    StringBuilder text = new StringBuilder();
    collect(screen.getWindow().getDecorView(), text);
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Only the most recent dialog is checked, and its texts follow a dialog: line.
    if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), text.append("dialog:\n"));
    System.out.print(text);
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> classOf(Intent intent) {
    try {
      return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void collect(View view, StringBuilder out) {
    // A view that is not shown is skipped together with its whole subtree.
    if (!view.isShown()) return;
    // Empty texts are left out; each kept text is indented two spaces and placed on its own line.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append("  ").append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
  }
}

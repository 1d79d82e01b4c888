/*
 * Checks the recorder-type chooser against the backend's config. The loaded config decides which
 * row starts checked, and a click stores the new type in the app config and moves the check.
 * Pausing the screen afterwards bumps the application's recreate stamp by one.
 */
package app.norvator.tv.norvator.pvr_variant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.login.RemoteConfigProvider;
import app.norvator.tv.norvator.start.BackendRule;
import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class PvrVariantTest {
  @Rule public BackendRule backend = new BackendRule();

  @Test
  public void showsTheBackendsRecorderAndAChoiceIsKeptAndRecreatesTheScreens() {
    DataProvider dp = ExApplication.getDataProvider();
    // The config is loaded and waited for before the chooser is built, so the first check state
    // comes from the backend.
    new RemoteConfigProvider(dp).load().blockingGet();
    ActivityController<PvrVariantActivity> controller = Robolectric.buildActivity(PvrVariantActivity.class).setup();
    RecyclerView list = controller.get().findViewById(R.id.pvr_chooser_rv);
    BackendRule.idle();
    // Only rows 1 and 2 are examined, as the network and box recorder rows; row 0 is only counted.
    assertEquals(3, list.getChildCount());
    CheckedTextView npvr = (CheckedTextView) list.getChildAt(1);
    CheckedTextView lpvr = (CheckedTextView) list.getChildAt(2);
    assertTrue(npvr.isChecked());
    assertFalse(lpvr.isChecked());

    lpvr.performClick();
    // A manual measure and layout makes the RecyclerView rebind its rows after the click, so the
    // child views show the new check state.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 1000);
    assertEquals("lpvr", dp.getConfig().getPvrType());
    assertTrue(((CheckedTextView) list.getChildAt(2)).isChecked());
    assertFalse(((CheckedTextView) list.getChildAt(1)).isChecked());

    int stamp = ExApplication.getRecreateStamp();
    controller.pause();
    // The stamp was read before the pause, so exactly one increment must come from the pause after
    // the change.
    assertEquals(stamp + 1, ExApplication.getRecreateStamp());
  }
}

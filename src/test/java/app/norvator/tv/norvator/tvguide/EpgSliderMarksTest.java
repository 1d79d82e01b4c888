/*
 * Checks that the EPG slider marks one programme's card with the reminder icon and another's with
 * the recording icon. The test loads remote config, logs in through ParentalPinTest.login, and
 * shows the slider. It then dispatches scroll-changed twice, each time followed by
 * EpgSliderTest.settle. Next it looks up both programmes in the EPG, delivers a push carrying the
 * reminder to MyFirebaseMessagingService, and records the other programme through NpvrManager.
 * After a final settle, it finds each card by title in the view tree.
 */
package app.norvator.tv.norvator.tvguide;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService;
import app.norvator.tv.norvator.model.program.Program;
import app.norvator.tv.norvator.parentalcontrol.ParentalPinTest;
import app.norvator.tv.norvator.pvr.NpvrManager;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.tvguide.epgSlider.EpgSliderActivity;
import nl.streamgroup.skylinkcz.R;

/** The slider's cards mark a programme with a reminder (from the reminder push) and one the user records. */
@RunWith(RobolectricTestRunner.class)
public class EpgSliderMarksTest {
  @Rule public BackendRule rule = new BackendRule();

  @Test
  public void aCardWithAReminderAndARecordedOne() throws Exception {
    ExApplication.getAppComponent().getRemoteConfigProvider().load().blockingGet();
    ParentalPinTest.login("lucie", "heslo");
    // visible() attaches the activity's window, so its decor view has a live ViewTreeObserver to
    // dispatch from.
    EpgSliderActivity guide = Robolectric.buildActivity(EpgSliderActivity.class).setup().visible().get();
    for (int i = 0; i < 2; i++) {
      // dispatchOnScrollChanged is not public, so it is called through reflection, and each
      // dispatch is followed by settle.
      ReflectionHelpers.callInstanceMethod(guide.getWindow().getDecorView().getViewTreeObserver(), "dispatchOnScrollChanged");
      EpgSliderTest.settle();
    }
    long now = System.currentTimeMillis();
    // Both lookups use stations 1 and 2 with the same "now", so the programmes match what the
    // slider shows around the current time.
    Program news = program(1, now, "Evening news");
    Program match = program(2, now, "Football: Sparta - Slavia");

    Bundle reminder = new Bundle();
    reminder.putString("p", news.getTitle());
    reminder.putString("ch", "CT1");
    // The push extras carry the programme's title, a channel and its loc id under the keys "p",
    // "ch" and "l".
    reminder.putString("l", news.getLocId());
    Robolectric.buildService(MyFirebaseMessagingService.class,
        new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(reminder)).create().startCommand(0, 1).destroy();
    // The recording request is blocked on before the settle that follows.
    NpvrManager.create(ExApplication.getDataProvider(), guide).record(match).blockingGet();
    EpgSliderTest.settle();

    View newsCard = card(guide.findViewById(R.id.flContent), "Evening news");
    View matchCard = card(guide.findViewById(R.id.flContent), "Football: Sparta - Slavia");
    assertEquals(View.VISIBLE, newsCard.findViewById(R.id.reminder_icon).getVisibility());
    assertEquals(View.GONE, newsCard.findViewById(R.id.recording_icon).getVisibility());
    assertEquals(View.GONE, matchCard.findViewById(R.id.reminder_icon).getVisibility());
    assertEquals(View.VISIBLE, matchCard.findViewById(R.id.recording_icon).getVisibility());
  }

  private static Program program(long station, long now, String title) {
    // Programmes are fetched for one hour on each side of now (3600000 ms). If no title matches,
    // findFirst().get() throws NoSuchElementException.
    List<Program> programs = ExApplication.getDataProvider().epg().programs(station, now - 3_600_000, now + 3_600_000).blockingGet();
    return programs.stream().filter(p -> p.getTitle().equals(title)).findFirst().get();
  }

  /** The slider card (a child of the list) that shows [title]. */
  private static View card(View view, String title) {
    // A depth-first search that returns the first view whose parent is a RecyclerView and whose
    // texts contain the title. It returns null when nothing matches, which makes the caller's
    // findViewById throw.
    if (view.getParent() instanceof androidx.recyclerview.widget.RecyclerView && EpgSliderTest.texts(view).contains(title)) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = card(((ViewGroup) view).getChildAt(i), title);
        if (found != null) return found;
      }
    }
    return null;
  }
}

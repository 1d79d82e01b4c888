/*
 * Builds the slot-machine guide against BackendRule's backend. Its data is first edited so that
 * one channel has a stream and a place in the user's subscription but no programmes. The test then
 * reads the shown texts, checks the action-bar title and follows the Play channel button. logIn,
 * settle, texts and findShown come from DrawerTest.
 */
package app.norvator.tv.norvator.tvguide;

import static app.norvator.tv.norvator.drawer.DrawerTest.findShown;
import static app.norvator.tv.norvator.drawer.DrawerTest.logIn;
import static app.norvator.tv.norvator.drawer.DrawerTest.settle;
import static app.norvator.tv.norvator.drawer.DrawerTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import java.util.List;

import app.norvator.tv.norvator.model.channel.Channel;
import app.norvator.tv.norvator.playback.PlaybackIntents;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineGuideActivity;
import nl.streamgroup.skylinkcz.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The slot-machine guide: a column of programmes per channel; a channel without EPG offers to play it. */
@RunWith(RobolectricTestRunner.class)
public class SlotMachineGuideTest {
  @Rule public BackendRule rule = new BackendRule();

  @Test
  public void columnsOfProgrammesAndPlayChannelWithoutEpg() {
    // Prima, in the user's subscription, has a stream but no programmes
    rule.backend.data.getAsJsonObject("streams").add("prima", new JsonObject());
    // Index 6 is removed before index 2 so that index 2 still points at the intended element; done
    // the other way round, the first removal would shift the later one.
    rule.backend.data.getAsJsonArray("programs").remove(6);
    rule.backend.data.getAsJsonArray("programs").remove(2);
    // Adds the channel to the channel list of the third user in the backend data.
    rule.backend.data.getAsJsonArray("users").get(2).getAsJsonObject().getAsJsonArray("channels").add("prima");
    logIn("petr");
    SlotMachineGuideActivity guide = Robolectric.buildActivity(SlotMachineGuideActivity.class).setup().visible().get();
    settle();
    // Only the shown texts of the guide view are read, so anything hidden does not satisfy the
    // containsAll below.
    List<String> shown = texts(guide.findViewById(R.id.slotMachineGuide));
    assertTrue(shown.toString(), shown.containsAll(List.of("CT1", "Evening news", "Detectives", "Nova", "Football: Sparta - Slavia", "Prima",
        guide.getString(R.string.epg_slider_no_epg_data_available), "Play channel")));
    assertFalse(shown.contains("Yesterday's match"));   // not of today
    // The action bar carries the guide's title.
    assertEquals("TV guide", guide.getSupportActionBar().getTitle());

    findShown(guide.findViewById(R.id.slotMachineGuide), "Play channel").performClick();
    // Robolectric only records the started intent and does not launch it, so the channel is read
    // from the intent's serializable extra.
    Intent play = shadowOf(guide).getNextStartedActivity();
    assertEquals("Prima", ((Channel) play.getSerializableExtra(PlaybackIntents.EXTRA_CHANNEL)).getTitle());
  }
}

/*
 * Checks the TV API live-TV component, opened full screen through TvApiComponentTest.open. Its
 * tabs name the channel collections, each pager page lists channels with the programme airing now,
 * and picking a channel starts PlayerDetailsActivity with that channel as a Serializable extra.
 * After a pick, the collections are loaded again from the backend and the pager stays on its tab.
 * Without a login, the backend answers 401; the screen then shows that code in its message and has
 * no tabs.
 */
package app.norvator.tv.norvator.tvapi;

import static app.norvator.tv.norvator.drawer.DrawerTest.find;
import static app.norvator.tv.norvator.drawer.DrawerTest.settle;
import static app.norvator.tv.norvator.drawer.DrawerTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.norvator.tv.norvator.drawer.DrawerTest;
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent;
import app.norvator.tv.norvator.model.channel.Channel;
import app.norvator.tv.norvator.playback.PlaybackIntents;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity;
import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest {
  @Rule public BackendRule rule = new BackendRule();

  private static TVApiSingleComponentActivity openLiveTv() {
    TVApiSingleComponentActivity activity = TvApiComponentTest.open("TV", new FullscreenComponent("LIVE_TV", null));
    settle();
    return activity;
  }

  /**
   * ViewPager2 keeps its pages in an inner RecyclerView at child 0. The view holder is null for a
   * page that is not bound, and then this call throws.
   */
  private static View page(ViewPager2 pager, int position) {
    return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void liveChannelsShowTheirTabsWithWhatIsOnNowAndAPickedChannelPlays() {
    DrawerTest.logIn("lucie");
    TVApiSingleComponentActivity activity = openLiveTv();
    TabLayout tabs = activity.findViewById(R.id.livetv_collection_tabs);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
    assertEquals("[All channels, News, Sport and leisure]", titles.toString());
    ViewPager2 pager = activity.findViewById(R.id.livetv_collection_view_pager);
    // each channel with the programme on now; Prima's next one has not begun
    assertEquals("[CT1, Evening news, Nova, Football: Sparta - Slavia, Prima]", texts(page(pager, 0)).toString());

    tabs.getTabAt(2).select();
    settle();
    // Tab 2 is Sport and leisure; selecting it moves the pager to page 2.
    assertEquals(2, pager.getCurrentItem());
    assertEquals("[Nova, Football: Sparta - Slavia, Prima]", texts(page(pager, 2)).toString());

    ((View) find(page(pager, 2), "Nova").getParent()).performClick();
    Intent player = shadowOf(activity).getNextStartedActivity();
    assertEquals("app.norvator.tv.norvator.playback.PlayerDetailsActivity", player.getComponent().getClassName());
    assertEquals(2, ((Channel) player.getSerializableExtra(PlaybackIntents.EXTRA_CHANNEL)).getLangStationId());   // Nova's station

    // another channel picked: the collections are loaded again (what is on now has changed), on the same tab
    rule.backend.data.getAsJsonArray("programs").get(2).getAsJsonObject().addProperty("start", -1);
    ((View) find(page(pager, 2), "Prima").getParent()).performClick();
    settle();
    assertEquals("Prima", ((Channel) shadowOf(activity).getNextStartedActivity().getSerializableExtra(PlaybackIntents.EXTRA_CHANNEL)).getTitle());
    // The reload keeps the pager on the tab that was selected before the pick.
    assertEquals(2, pager.getCurrentItem());
    assertEquals("[Nova, Football: Sparta - Slavia, Prima, Cooking together]", texts(page(pager, 2)).toString());
    // The message view stays hidden, which shows the reload succeeded.
    assertEquals(View.GONE, activity.findViewById(R.id.tvapi_component_message).getVisibility());
  }

  @Test
  public void withoutASessionTheBackendRefusesTheChannelsAndTheScreenSaysSo() {
    TVApiSingleComponentActivity activity = openLiveTv();
    assertEquals("Something went wrong (401)", ((TextView) activity.findViewById(R.id.tvapi_component_message)).getText().toString());
    assertEquals(0, ((TabLayout) activity.findViewById(R.id.livetv_collection_tabs)).getTabCount());
  }
}

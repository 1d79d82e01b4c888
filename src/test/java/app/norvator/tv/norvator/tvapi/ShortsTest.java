/*
 * Exercises the shorts pager, opened through TvApiComponentTest.open with a fullscreen SHORTS
 * component whose path picks a tag. Each page is a ShortViewHolder taken from the pager's inner
 * RecyclerView, and its ExoPlayer is checked for the stream URL the backend resolved. The first
 * test waits for the playlist request to reach the backend, pages forward so the next page loads,
 * toggles mute and leaves with back. The second test edits the backend data before opening, so its
 * only short has no stream.
 */
package app.norvator.tv.norvator.tvapi;

import static app.norvator.tv.norvator.start.BackendRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity;
import cg.ShortsAdapter;
import nl.streamgroup.skylinkcz.R;
import tv.norvator.norvator_components.FontImageView;

@RunWith(RobolectricTestRunner.class)
public class ShortsTest {
  @Rule public BackendRule rule = new BackendRule();

  /**
   * ViewPager2 keeps its pages in an internal RecyclerView at child 0.
   * findViewHolderForAdapterPosition returns null for a position that is not laid out, so callers
   * only ask for the current page after idling.
   */
  private static ShortsAdapter.ShortViewHolder page(ViewPager2 pager, int position) {
    return (ShortsAdapter.ShortViewHolder) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
  }

  @Test
  public void shortsPlayTheirStreamsPageByPage() throws InterruptedException {
    TVApiSingleComponentActivity activity = TvApiComponentTest.open("Shorts", new FullscreenComponent("SHORTS", "shorts?tag=sport"));
    ViewPager2 pager = activity.findViewById(R.id.shorts_view_pager);
    assertEquals(3, pager.getAdapter().getItemCount());   // the first page of the five sport shorts
    ShortsAdapter.ShortViewHolder first = page(pager, 0);
    assertEquals("Goal of the week", first.getTitle().getText().toString());
    // the first short plays the stream the backend gives, as the SmartLib session resolved it
    ExoPlayer player = first.getPlayer();
    // The media item's URI is built from the backend's base URL plus the stream path, so it points
    // at the fake backend itself.
    assertEquals(rule.backend.baseUrl() + "player/streams/v1.m3u8", player.getCurrentMediaItem().localConfiguration.uri.toString());
    assertTrue(player.getPlayWhenReady());
    assertTrue(player.getPlaybackState() != Player.STATE_IDLE);
    // The playlist is fetched by the player off the main thread. Each round advances the main
    // looper 50 ms and sleeps 50 ms of real time, giving up after 10 seconds and listing the
    // requests seen.
    long until = System.currentTimeMillis() + 10_000;
    while (!rule.backend.player.requests.contains("GET /player/streams/v1.m3u8")) {
      if (System.currentTimeMillis() > until) fail("no playlist request: " + rule.backend.player.requests);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
    // While a short plays, the window keeps the screen on.
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    // the last short of the page loads the next page
    pager.setCurrentItem(2, false);
    idle();
    assertEquals(5, pager.getAdapter().getItemCount());
    // Passing false jumps to the page without a smooth-scroll animation, so one idle is enough to
    // lay it out.
    pager.setCurrentItem(3, false);
    idle();
    assertEquals("Ski jump record", page(pager, 3).getTitle().getText().toString());
    assertEquals(rule.backend.baseUrl() + "player/streams/v6.m3u8", page(pager, 3).getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    assertTrue(page(pager, 3).getPlayer().getPlayWhenReady());
    // the volume icon mutes every short, and unmutes them
    FontImageView volume = activity.findViewById(R.id.volume_icon);
    volume.performClick();
    idle();
    assertEquals("e94f", volume.getIconCode());
    // Both the page 3 player and the first page's player reach volume 0, so muting reaches more
    // than the current page.
    assertEquals(0f, page(pager, 3).getPlayer().getVolume(), 0f);
    assertEquals(0f, player.getVolume(), 0f);
    volume.performClick();
    idle();
    // A second click restores full volume (1) on the current short.
    assertEquals(1f, page(pager, 3).getPlayer().getVolume(), 0f);
    // back leaves the screen
    activity.findViewById(R.id.back_icon).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aShortWithoutAStreamSaysItCantBePlayed() {
    // The change is made before the screen opens, so the backend already serves the edited short.
    rule.backend.data.getAsJsonArray("shorts").get(5).getAsJsonObject().addProperty("stream", "prima");   // a channel without a stream
    TVApiSingleComponentActivity activity = TvApiComponentTest.open("Archive", new FullscreenComponent("SHORTS", "shorts?tag=archive"));
    ViewPager2 pager = activity.findViewById(R.id.shorts_view_pager);
    assertEquals(1, pager.getAdapter().getItemCount());
    ShortsAdapter.ShortViewHolder only = page(pager, 0);
    assertEquals("Match point 1998", only.getTitle().getText().toString());
    assertEquals("This short can't be played", only.getMessage().getText().toString());
    // When there is no stream, no player is created and a message is shown instead.
    assertNull(only.getPlayer());
  }
}

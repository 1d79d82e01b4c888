package app.norvator.tv.norvator.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.norvator.tv.norvator.model.channel.Channel;
import app.norvator.tv.norvator.model.vod.Vod;
import app.norvator.tv.norvator.start.BackendRule;

/** The player screen: plays what PlaybackIntents names from the backend's stream URL. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDetailsTest {
  @Rule public BackendRule backend = new BackendRule();

  static void await(BooleanSupplier done, Object what) throws InterruptedException {
    long until = System.currentTimeMillis() + 15_000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > until) fail("timed out: " + what);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
  }

  static Channel channel(long station, String title) {
    Channel channel = new Channel();
    channel.setLangStationId(station);
    channel.setTitle(title);
    return channel;
  }

  @Test
  public void playsALiveChannelWithHeartbeatsAndShowsTheMappedErrorOfItsStream() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    PlayerDetailsActivity player = Robolectric.buildActivity(PlayerDetailsActivity.class,
        PlaybackIntents.createIntent(context, channel(1, "CT1"))).setup().get();
    assertEquals("CT1", player.getTitleView().getBinding().title.getText().toString());
    List<String> requests = backend.backend.player.requests;
    assertEquals("GET /player/mediaurl", requests.get(0));
    assertEquals(Player.STATE_BUFFERING, player.getBuilt().player.getPlaybackState());
    assertEquals(List.of("ct1"), backend.backend.player.beats);
    await(() -> requests.contains("GET /player/streams/ct1.m3u8"), requests);
    // the stand-in serves no segments: the player's HTTP error is mapped and shown
    await(() -> player.getErrorView().getVisibility() == View.VISIBLE, requests);
    assertEquals("Playback failed (error 800, ERROR_CODE_IO_BAD_HTTP_STATUS).", player.getErrorView().getText().toString());
  }

  @Test
  public void aChannelWithoutStreamShowsTheBackendsError() {
    PlayerDetailsActivity player = Robolectric.buildActivity(PlayerDetailsActivity.class,
        PlaybackIntents.playbackIntent(RuntimeEnvironment.getApplication(), channel(3, "Prima"))).setup().get();
    assertEquals("No stream for channel prima", player.getErrorView().getText().toString());
    assertNull(player.getBuilt());
    assertTrue(backend.backend.player.beats.isEmpty());
  }

  @Test
  public void playsAVod() throws Exception {
    Vod vod = new Gson().fromJson("{\"id\": 1, \"title\": \"The Bridge\", \"owner\": \"HBO\"}", Vod.class);
    PlayerDetailsActivity player = Robolectric.buildActivity(PlayerDetailsActivity.class,
        PlaybackIntents.forVod(RuntimeEnvironment.getApplication(), vod)).setup().get();
    assertEquals("The Bridge", player.getTitleView().getBinding().title.getText().toString());
    assertEquals(List.of("v1"), backend.backend.player.beats);
    await(() -> backend.backend.player.requests.contains("GET /player/streams/v1.m3u8"), backend.backend.player.requests);
  }
}

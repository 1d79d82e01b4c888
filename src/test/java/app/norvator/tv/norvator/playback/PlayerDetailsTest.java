/*
 * Opens the player screen with intents from PlaybackIntents for live channels, replays and VODs,
 * and checks what it requests from the backend and what it shows. Assertions read the backend's
 * recorded request lines and heartbeat list alongside the screen's views and the ExoPlayer
 * instance the screen built. Asynchronous outcomes are waited for with await, which alternates
 * virtual main-looper time with real sleeps. The channel helper is package-visible and await is
 * public so other playback tests can reuse them.
 */
package app.norvator.tv.norvator.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.details2.now_on_tv.NowOnTvView;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.login.LoginRequest;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.model.channel.Channel;
import app.norvator.tv.norvator.model.vod.Vod;
import app.norvator.tv.norvator.playback.subtitles.PlayerSubtitles;
import app.norvator.tv.norvator.start.BackendRule;
import nl.streamgroup.skylinkcz.R;

/** The player screen: plays what PlaybackIntents names from the backend's stream URL. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDetailsTest {
  @Rule public BackendRule backend = new BackendRule();

  /**
   * Fails after 30 seconds of real time with what in the message. Each round advances the main
   * looper by 50 ms of virtual time and sleeps 50 ms, so posted work and work on other threads
   * both get a chance.
   */
  public static void await(BooleanSupplier done, Object what) throws InterruptedException {
    long until = System.currentTimeMillis() + 30_000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > until) fail("timed out: " + what);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
  }

  /**
   * Builds a channel with only a station id and title, which is all PlaybackIntents needs here;
   * these tests use ids 1, 2 and 3 for three backend channels with different stream setups.
   */
  static Channel channel(long station, String title) {
    Channel channel = new Channel();
    channel.setLangStationId(station);
    channel.setTitle(title);
    return channel;
  }

  @Test
  public void playsALiveChannelWithHeartbeatsAndShowsTheMappedErrorOfAStreamThatFails() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    PlayerDetailsActivity player = Robolectric.buildActivity(PlayerDetailsActivity.class,
        PlaybackIntents.createIntent(context, channel(1, "CT1"))).setup().get();
    assertEquals("CT1", player.getTitleView().getBinding().title.getText().toString());
    List<String> requests = backend.backend.player.requests;
    // The media URL lookup is the first request the backend sees, and the heartbeat for ct1 is
    // already recorded when setup returns while the player is still buffering.
    assertEquals("GET /player/mediaurl", requests.get(0));
    assertEquals(Player.STATE_BUFFERING, player.getBuilt().player.getPlaybackState());
    assertEquals(List.of("ct1"), backend.backend.player.beats);
    // CT1's audio-only stream: the stand-in serves its segment (LiveTvTest: it plays)
    await(() -> requests.contains("GET /player/streams/ct1-video-0.aac"), requests);
    // Nova's video segments are not served: the player's HTTP error is mapped and shown
    PlayerDetailsActivity nova = Robolectric.buildActivity(PlayerDetailsActivity.class,
        PlaybackIntents.createIntent(context, channel(2, "Nova"))).setup().get();
    // A second screen, for station 2, is built while the first is still alive; the wait ends when
    // its error view turns visible.
    await(() -> nova.getErrorView().getVisibility() == View.VISIBLE, requests);
    // The text joins the mapped code 800 with the player's error code name, the same mapping
    // PlayerTest checks directly for a 403.
    assertEquals("Playback failed (error 800, ERROR_CODE_IO_BAD_HTTP_STATUS).", nova.getErrorView().getText().toString());
  }

  /**
   * Collects the item_name text of each row in a picker container, in display order.
   */
  static List<String> names(ViewGroup tracks) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < tracks.getChildCount(); i++) {
      names.add(((TextView) tracks.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
    }
    return names;
  }

  @Test
  public void theTrackPickerListsTheStreamsLanguagesAndAppliesTheChoice() throws Exception {
    PlayerDetailsActivity player = Robolectric.buildActivity(PlayerDetailsActivity.class,
        PlaybackIntents.createIntent(RuntimeEnvironment.getApplication(), channel(2, "Nova"))).setup().get();
    // The wait on the tracks button's visibility lets the stream be loaded before the picker is
    // opened.
    await(() -> player.getTracksButton().getVisibility() == View.VISIBLE, backend.backend.player.requests);
    player.getTracksButton().performClick();
    ViewGroup audio = player.getTrackPicker().findViewById(R.id.audio_container);
    ViewGroup subtitles = player.getTrackPicker().findViewById(R.id.subtitles_container);
    assertEquals(View.VISIBLE, player.getTrackPicker().getVisibility());
    assertEquals(List.of("Czech", "English"), names(audio));
    // The subtitle list starts with an Off row, so its indices are one higher than audio's:
    // English is index 1 in audio and index 2 in subtitles.
    assertEquals(List.of("Off", "Czech", "English"), names(subtitles));

    audio.getChildAt(1).performClick();
    BackendRule.idle();
    subtitles.getChildAt(2).performClick();
    BackendRule.idle();
    DefaultTrackSelector.Parameters chosen = player.getBuilt().trackSelector.getParameters();
    List<String> overridden = new ArrayList<>();
    for (TrackSelectionOverride override : chosen.overrides.values()) {
      // Each override is reduced to track type and the language of its first chosen track, for
      // example audio:en.
      overridden.add(override.mediaTrackGroup.type + ":" + override.mediaTrackGroup.getFormat(override.trackIndices.get(0)).language);
    }
    // Compared as a set, so the order of the overrides in the parameters does not matter.
    assertEquals(Set.of(C.TRACK_TYPE_AUDIO + ":en", C.TRACK_TYPE_TEXT + ":en"), new HashSet<>(overridden));

    subtitles.getChildAt(0).performClick();   // subtitles off
    BackendRule.idle();
    // Choosing Off is checked through the disabled track types, not through the overrides.
    assertTrue(player.getBuilt().trackSelector.getParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
  }

  @Test
  public void aReplayPickedInTheDetailsPlaysThatProgramme() throws Exception {
    DataProvider dp = ExApplication.getDataProvider();
    // Logs in the user whose favourites are checked below in the backend's users array.
    String secret = dp.loginApi().login(new LoginRequest("norvator", "petr", "heslo", "test-device", "Test")).blockingGet().body().getSecret();
    dp.account().loggedIn(new Account.SavedLogin("norvator", "petr", "heslo"), secret);
    // The channel is taken from the logged-in user's EPG, at index 1, rather than built with the
    // channel helper.
    Channel nova = dp.epg().epg().blockingGet().getChannels().get(1);
    PlayerDetailsActivity live = Robolectric.buildActivity(PlayerDetailsActivity.class,
        PlaybackIntents.createIntent(RuntimeEnvironment.getApplication(), nova)).setup().get();
    BackendRule.idle();
    // the toolbar over the picture names the channel; its favourite toggle goes to the backend
    assertEquals("Nova", ((TextView) live.getToolbarView().findViewById(R.id.title)).getText().toString());
    assertTrue(live.getToolbarView().getToolbar().getMenu().findItem(R.id.menu_fav).isVisible());
    // the cast item takes the cast framework's state: no devices found, so hidden with the unavailable icon
    MenuItem cast = live.getToolbarView().getToolbar().getMenu().findItem(R.id.menu_cast);
    assertEquals("e92b", ((eg.IconDrawable) cast.getIcon()).getCode());
    assertFalse(cast.isVisible());
    live.getToolbarView().handleMenuItemClick(live.getToolbarView().getToolbar().getMenu().findItem(R.id.menu_fav));
    BackendRule.idle();
    assertTrue(live.isFavourite());
    // The logged-in user is entry 2 of the backend's users array, and the toggle has added the
    // channel to its favourites there.
    assertTrue(backend.backend.data.getAsJsonArray("users").get(2).getAsJsonObject().getAsJsonArray("favourites").toString().contains("nova"));
    RecyclerView replays = live.getReplaysView().findViewById(R.id.recyclerView);
    // The list is measured and laid out by hand so its rows exist as children before they are read
    // and clicked.
    replays.measure(0, 0);
    replays.layout(0, 0, 1000, 1000);
    assertEquals(1, replays.getAdapter().getItemCount());   // the running match is no replay yet
    TextView row = (TextView) replays.getChildAt(0);
    assertTrue(row.getText().toString(), row.getText().toString().endsWith("Yesterday's match"));
    row.performClick();
    PlayerDetailsActivity replay = BackendRule.follow(live, PlayerDetailsActivity.class);
    // Starting the replay finishes the live screen instead of stacking on it.
    assertTrue(live.isFinishing());
    assertEquals("Yesterday's match", replay.getTitleView().getBinding().title.getText().toString());
    assertEquals("Nova", replay.getTitleView().getBinding().subtitle.getText().toString());
    // startsWith allows anything after the playlist name, such as a query, in the replay's stream
    // request.
    await(() -> backend.backend.player.requests.stream().anyMatch(r -> r.startsWith("GET /player/streams/nova-video.m3u8")),
        backend.backend.player.requests);
    // what the channel airs now is shown below; a tap plays the channel live
    BackendRule.idle();
    NowOnTvView now = replay.getNowOnTvView();
    assertEquals("Football: Sparta - Slavia", ((TextView) now.findViewById(R.id.now_on_tv_title)).getText().toString());
    now.findViewById(R.id.program_now_on_tv).performClick();
    PlayerDetailsActivity liveAgain = BackendRule.follow(replay, PlayerDetailsActivity.class);
    // The screen opened from the now-on-TV row has no programme, which is what makes it live
    // playback rather than a replay.
    assertNull(liveAgain.getProgram());
    assertEquals("Nova", liveAgain.getTitleView().getBinding().title.getText().toString());
  }

  @Test
  public void theEndOfAVodSuggestsTheNextOnesAndPlaysTheFirstAfterTheCountdown() throws Exception {
    // A VOD with id 1; its heartbeat is recorded as v1 and its playlist as v1.m3u8.
    Vod vod = new Gson().fromJson("{\"id\": 1, \"title\": \"The Bridge\", \"owner\": \"HBO\"}", Vod.class);
    PlayerDetailsActivity player = Robolectric.buildActivity(PlayerDetailsActivity.class,
        PlaybackIntents.forVod(RuntimeEnvironment.getApplication(), vod)).setup().get();
    // The suggestions appearing is the signal that playback reached its end, which the state check
    // confirms.
    await(() -> player.getSuggestions().getVisibility() == View.VISIBLE, backend.backend.player.requests);
    assertEquals(Player.STATE_ENDED, player.getBuilt().player.getPlaybackState());
    RecyclerView next = player.getSuggestions().findViewById(R.id.suggestion_recycler_view);
    assertEquals(5, next.getAdapter().getItemCount());   // the other VODs of its feed
    BackendRule.idle();
    assertEquals("Northern Lights", ((TextView) player.getSuggestions().findViewById(R.id.binge_watch_view).findViewById(R.id.title)).getText().toString());
    assertEquals("2019,  (105 min)", ((TextView) player.getSuggestions().findViewById(R.id.binge_watch_view).findViewById(R.id.secondary_subtitle)).getText().toString());
    TextView counter = player.getSuggestions().findViewById(R.id.next_counter);
    // The countdown starts at 10 seconds, so advancing the looper by exactly 10 s runs it out and
    // starts the first suggestion.
    assertEquals("Next in 10 s", counter.getText().toString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    PlayerDetailsActivity following = BackendRule.follow(player, PlayerDetailsActivity.class);
    assertEquals("Northern Lights", following.getTitleView().getBinding().title.getText().toString());
    // One heartbeat per played VOD: the finished one with id 1 and then the next with id 2.
    assertEquals(List.of("v1", "v2"), backend.backend.player.beats);
  }

  @Test
  public void playsAFilmOfTheCatalogueInAStreamServedFeed() throws Exception {
    Vod vod = new Gson().fromJson("{\"id\": 139, \"title\": \"Private Erotic 139\", \"owner\": \"Private\"}", Vod.class);
    Robolectric.buildActivity(PlayerDetailsActivity.class, PlaybackIntents.forVod(RuntimeEnvironment.getApplication(), vod)).setup();
    // The heartbeat is asserted right after setup, so it has been recorded before setup returns;
    // only the playlist request needs waiting for.
    assertEquals(List.of("v139"), backend.backend.player.beats);
    await(() -> backend.backend.player.requests.contains("GET /player/streams/v139.m3u8"), backend.backend.player.requests);
  }

  @Test
  public void aChannelWithoutStreamShowsTheBackendsError() {
    PlayerDetailsActivity player = Robolectric.buildActivity(PlayerDetailsActivity.class,
        PlaybackIntents.playbackIntent(RuntimeEnvironment.getApplication(), channel(3, "Prima"))).setup().get();
    // The backend's error text is shown as it comes, the same text PlayerTest reads from the media
    // URL reply.
    assertEquals("No stream for channel prima", player.getErrorView().getText().toString());
    // With a backend error no player is built and no heartbeat is sent.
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
    // its side-loaded subtitles in the device's language, for the subtitle view to show at their times
    PlayerSubtitles subtitles = player.getSubtitleView().getPlayerSubtitles();
    // Lines are looked up by position in milliseconds: 0 falls in the first line, which ends at
    // 2500, 2600 in the second, and 4000 in none, which gives null.
    assertEquals("Good evening", subtitles.findLine(0).text);
    assertEquals(2500, subtitles.findLine(0).end);
    assertEquals("Goodbye", subtitles.findLine(2600).text);
    assertNull(subtitles.findLine(4000));
  }
}

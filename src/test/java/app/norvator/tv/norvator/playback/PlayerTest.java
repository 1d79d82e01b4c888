/*
 * Exercises the playback parts below the player screen directly. It calls the backend's media URL
 * and heartbeat endpoints over plain HTTP and plays a returned URL with the ExoPlayer factory. It
 * maps player exceptions to the app's error codes and times the subtitle view's lines. The call
 * helper sends a GET, or a POST when given a body, and returns the response text even for error
 * statuses, so the error replies can be parsed too.
 */
package app.norvator.tv.norvator.playback;

import static app.norvator.tv.norvator.start.BackendRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.model.player.response.HeartbeatResponse;
import app.norvator.tv.norvator.model.stream.MediaUrl;
import app.norvator.tv.norvator.playback.exo2.ExoPlayer2Factory;
import app.norvator.tv.norvator.playback.exo2.PlayerErrorMessageAndCodesHolder;
import app.norvator.tv.norvator.playback.subtitles.PlayerSubtitles;
import app.norvator.tv.norvator.playback.subtitles.SubtitleView;
import app.norvator.tv.norvator.player.heartbeat.HeartbeatDeserializer;
import app.norvator.tv.norvator.player.player_controller.ExoPlayerExtensionsKt;
import app.norvator.tv.norvator.start.BackendRule;
import tv.norvator.htmlapp.SmartLibManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
  @Rule public BackendRule backend = new BackendRule();

  /**
   * A non-null post turns on output, which makes HttpURLConnection send a POST with that body;
   * null leaves a plain GET.
   */
  private static String call(String url, String post) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    if (post != null) {
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) { out.write(post.getBytes(StandardCharsets.UTF_8)); }
    }
    // Status 400 and above is read from the error stream, since getInputStream throws for those;
    // this is how error replies, such as the one for a stale heartbeat token, come back as text.
    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void playerPlaysTheStreamUrlTheBackendGives() throws Exception {
    String base = backend.backend.baseUrl();
    // The app's own Gson parses MediaUrl, so the reply is read with the same settings as in the
    // app.
    Gson gson = ExApplication.getDataProvider().webRequest().gson();
    MediaUrl mediaUrl = gson.fromJson(call(base + "player/mediaurl?channel=ct1", null), MediaUrl.class);
    // A channel with a stream has an empty error string, while a channel without one gets the
    // error text.
    assertEquals("", mediaUrl.getError());
    assertEquals("No stream for channel prima",
        gson.fromJson(call(base + "player/mediaurl?channel=prima", null), MediaUrl.class).getError());

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The listener ignores every callback, and player events are posted to the main looper, which
    // the wait loop below idles.
    ExoPlayer2Factory factory = new ExoPlayer2Factory(activity, new Handler(Looper.getMainLooper()), (t, b, r) -> { });
    ExoPlayer2Factory.BuildResult built = factory.build(new SmartLibManager.SmartLibMetadata(mediaUrl.getUrl()));
    // The media source is built from the URL and video type of the reply.
    built.player.setMediaSource(factory.buildMediaSource(built, mediaUrl.getUrl(), mediaUrl.getVideoType(), null));
    built.player.prepare();
    assertEquals(Player.STATE_BUFFERING, built.player.getPlaybackState());
    // the player loads the backend's playlist, then the segment it names
    long until = System.currentTimeMillis() + 10_000;
    while (!backend.backend.player.requests.contains("GET /player/streams/ct1-video-0.aac")) {
      if (System.currentTimeMillis() > until) fail("no segment request: " + backend.backend.player.requests);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
    // Index 2 is the playlist: the two media URL calls above take indices 0 and 1, so the player's
    // first request is the third.
    assertEquals("GET /player/streams/ct1.m3u8", backend.backend.player.requests.get(2));
    factory.release(built);
    // idle lets the release take effect before the state is read.
    idle();
    assertEquals(Player.STATE_IDLE, built.player.getPlaybackState());
  }

  @Test
  public void playerErrorsAreClassified() {
    HttpDataSource.InvalidResponseCodeException forbidden = new HttpDataSource.InvalidResponseCodeException(
        403, "Forbidden", null, Collections.emptyMap(), new DataSpec.Builder().setUri("http://x/").build(), new byte[0]);
    ExoPlaybackException http = ExoPlaybackException.createForSource(forbidden, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS);
    PlayerErrorMessageAndCodesHolder mapped = ExoPlayerExtensionsKt.mapPlayerErrors(http);
    // 800 is the app's code for HTTP errors; the same exception is recognized as forbidden, while
    // the DRM checks find nothing in it.
    assertEquals(800, mapped.getErrorCode());
    assertEquals("HTTP_ERROR", mapped.getErrorMappingDescription().name());
    assertTrue(ExoPlayerExtensionsKt.isHttpForbidden(http));
    assertFalse(ExoPlayerExtensionsKt.isDrmCodeSystemError(http));
    assertNull(ExoPlayerExtensionsKt.parseMultiKeyDRMException(http));
    PlaybackException unknown = new PlaybackException("?", null, 123456);
    // An unknown player code maps to the unspecified holder, compared against that constant
    // itself.
    assertEquals(PlayerErrorMessageAndCodesHolder.ERROR_CODE_UNSPECIFIED, ExoPlayerExtensionsKt.mapPlayerErrors(unknown));
  }

  @Test
  public void heartbeatRepliesAreReadAndCheckedByTheDeserializer() throws Exception {
    // Only the deserializer is registered, so every HeartbeatResponse goes through it, including
    // error replies.
    Gson gson = new GsonBuilder().registerTypeAdapter(HeartbeatResponse.class, new HeartbeatDeserializer()).create();
    String url = backend.backend.baseUrl() + "player/heartbeat";
    HeartbeatResponse first = gson.fromJson(call(url, "{\"channel\":\"ct1\"}"), HeartbeatResponse.class);
    // The first beat is sent without a token; the reply carries 30 as its next-after value and a
    // token for the following beat.
    assertEquals(30, first.getNextAfter());
    HeartbeatResponse next = gson.fromJson(
        call(url, "{\"channel\":\"ct1\",\"heartbeattoken\":\"" + first.getHeartbeatToken() + "\"}"), HeartbeatResponse.class);
    // Each accepted beat hands out a new token, and the backend counts both beats for ct1.
    assertFalse(next.getHeartbeatToken().equals(first.getHeartbeatToken()));
    assertEquals(Arrays.asList("ct1", "ct1"), backend.backend.player.beats);
    try {   // a stale token: the backend's error reply is no heartbeat
      // Reusing the first token after the second beat has replaced it is refused, and the
      // deserializer throws on that reply.
      gson.fromJson(call(url, "{\"channel\":\"ct1\",\"heartbeattoken\":\"" + first.getHeartbeatToken() + "\"}"), HeartbeatResponse.class);
      fail();
    } catch (JsonParseException expected) { }
  }

  @Test
  public void subtitleViewShowsEachLineForItsTime() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    SubtitleView view = new SubtitleView(activity);
    long start = android.os.SystemClock.uptimeMillis();
    // The callback returns the uptime elapsed since start; idleFor advances that clock, so the
    // view sees a position that moves with virtual time.
    view.setTimerCallback(() -> android.os.SystemClock.uptimeMillis() - start);   // the player's position
    view.setPlayerSubtitles(new PlayerSubtitles(Arrays.asList(
        new PlayerSubtitles.SubtitleLine(1000, 2000, "Hello"), new PlayerSubtitles.SubtitleLine(3000, 4000, "Bye"))));
    activity.setContentView(view);
    // The view's first child is the text view it writes the current line into.
    TextView text = (TextView) view.getChildAt(0);
    String[] shown = new String[6];
    for (int i = 0; i < 6; i++) {   // at 1.1 s, 2.1 s, ... 6.1 s
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 1100 : 1000));
      shown[i] = text.getText().toString();
    }
    // At 1.1 s the position lies in Hello's 1000 to 2000 window, at 2.1 s between lines, at 3.1 s
    // in Bye's 3000 to 4000 window, and from 4.1 s on after the last line, which gives an empty
    // text.
    assertEquals(Arrays.asList("Hello", "", "Bye", "", "", ""), Arrays.asList(shown));
  }
}

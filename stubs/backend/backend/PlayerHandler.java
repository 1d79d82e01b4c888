// Stand-in for the operator's backend, player part: a channel's media URL (player/mediaurl?channel=ID:
// the HLS playlist URL, video type and DRM of the data file's "streams" entry; an unknown or stream-less
// channel gets the error string the app's MediaUrlDeserializer reads), the playlists themselves
// (player/streams/ID.m3u8, whose segments are not served: 404), and the playback heartbeat
// (POST player/heartbeat: a fresh token and the seconds to the next beat; a stale token gets 401).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerHandler implements HttpHandler {
  private final JsonObject streams;
  private String token;
  /** Requests seen, "METHOD path", in order. */
  public final List<String> requests = new ArrayList<>();
  /** Channels of the heartbeats accepted, in order. */
  public final List<String> beats = new ArrayList<>();

  public PlayerHandler(JsonObject data) {
    streams = data.has("streams") ? data.getAsJsonObject("streams") : new JsonObject();
  }

  @Override
  public synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    requests.add(ex.getRequestMethod() + " " + path);
    String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/player/streams/";
    if (path.equals("/player/mediaurl")) {
      String query = ex.getRequestURI().getQuery();
      String channel = query != null && query.startsWith("channel=") ? query.substring(8) : "";
      JsonObject stream = streams.has(channel) ? streams.getAsJsonObject(channel) : null;
      if (stream == null) {
        send(ex, 200, "\"No stream for channel " + channel + "\"", "application/json");
        return;
      }
      JsonObject url = stream.deepCopy();
      url.addProperty("url", base + channel + ".m3u8");
      send(ex, 200, url.toString(), "application/json");
    } else if (path.startsWith("/player/streams/") && path.endsWith(".m3u8")) {
      String channel = path.substring(16, path.length() - 5);
      if (!streams.has(channel)) { send(ex, 404, "", "text/plain"); return; }
      send(ex, 200, "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:6.0,\n"
          + base + channel + "-0.ts\n", "application/vnd.apple.mpegurl");
    } else if (path.equals("/player/heartbeat") && "POST".equals(ex.getRequestMethod())) {
      JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
      String sent = body.has("heartbeattoken") ? body.get("heartbeattoken").getAsString() : null;
      if (sent != null && !sent.equals(token)) {
        send(ex, 401, "{\"error\":\"Heartbeat token expired\"}", "application/json");
        return;
      }
      token = UUID.randomUUID().toString();
      beats.add(body.get("channel").getAsString());
      send(ex, 200, "{\"heartbeattoken\":\"" + token + "\",\"nextAfter\":30}", "application/json");
    } else {
      send(ex, 404, "", "text/plain");
    }
  }

  private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) ex.getResponseBody().write(bytes);
    ex.close();
  }
}

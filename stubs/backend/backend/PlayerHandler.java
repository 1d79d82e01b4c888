// Stand-in for the operator's backend, player part: a stream URL (player/mediaurl?channel=ID, the channel's
// id or its station number: the HLS playlist URL, video type and DRM of the data file's "streams" entry;
// with &program=LOCID a replay of that programme of the channel, which must have begun; vod=N the data
// file's VOD "vN", which must be in a stream-served feed; an unknown or stream-less item gets the error string
// the app's MediaUrlDeserializer reads), the playlists themselves (player/streams/ID.m3u8, whose segments
// are not served: 404; replays and VODs end), and the playback heartbeat (POST player/heartbeat with
// the channel or vod: a fresh token and the seconds to the next beat; a stale token gets 401).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayerHandler implements HttpHandler {
  private final JsonObject streams;
  private String token;
  /** Requests seen, "METHOD path", in order. */
  public final List<String> requests = new ArrayList<>();
  /** Channels of the heartbeats accepted, in order. */
  public final List<String> beats = new ArrayList<>();

  private final JsonArray channels, vods;
  private final JsonObject vodStream;

  public PlayerHandler(JsonObject data) {
    streams = data.has("streams") ? data.getAsJsonObject("streams") : new JsonObject();
    channels = data.getAsJsonArray("channels");
    vods = data.getAsJsonArray("vods");
    vodStream = data.has("vodStream") ? data.getAsJsonObject("vodStream") : new JsonObject();
  }

  @Override
  public synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    requests.add(ex.getRequestMethod() + " " + path);
    String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/player/streams/";
    if (path.equals("/player/mediaurl")) {
      Map<String, String> query = query(ex.getRequestURI().getQuery());
      String vod = query.get("vod");
      String channel = vod != null ? "v" + vod : channelId(query.getOrDefault("channel", ""));
      JsonObject stream = vod != null ? vodStream(channel) : streams.has(channel) ? streams.getAsJsonObject(channel) : null;
      if (stream == null) {
        send(ex, 200, "\"No stream for " + (vod != null ? "vod " : "channel ") + channel + "\"", "application/json");
        return;
      }
      String program = query.get("program");
      String suffix = ".m3u8";
      if (program != null) {   // locId "station,startSec,endSec"
        String[] loc = program.split(",");
        if (loc.length != 3 || !channelId(loc[0]).equals(channel) || Long.parseLong(loc[1]) * 1000 > System.currentTimeMillis()) {
          send(ex, 200, "\"No replay of " + program + "\"", "application/json");
          return;
        }
        suffix += "?from=" + loc[1] + "&to=" + loc[2];
      }
      JsonObject url = stream.deepCopy();
      url.addProperty("url", base + channel + suffix);
      send(ex, 200, url.toString(), "application/json");
    } else if (path.startsWith("/player/streams/") && path.endsWith(".m3u8")) {
      String channel = path.substring(16, path.length() - 5);
      if (!streams.has(channel) && vodStream(channel) == null) { send(ex, 404, "", "text/plain"); return; }
      boolean ends = vodStream(channel) != null || ex.getRequestURI().getQuery() != null;
      send(ex, 200, "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:6.0,\n"
          + base + channel + "-0.ts\n" + (ends ? "#EXT-X-ENDLIST\n" : ""), "application/vnd.apple.mpegurl");
    } else if (path.equals("/player/heartbeat") && "POST".equals(ex.getRequestMethod())) {
      JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
      String sent = body.has("heartbeattoken") ? body.get("heartbeattoken").getAsString() : null;
      if (sent != null && !sent.equals(token)) {
        send(ex, 401, "{\"error\":\"Heartbeat token expired\"}", "application/json");
        return;
      }
      token = UUID.randomUUID().toString();
      beats.add(body.has("vod") ? "v" + body.get("vod").getAsString() : channelId(body.get("channel").getAsString()));
      send(ex, 200, "{\"heartbeattoken\":\"" + token + "\",\"nextAfter\":30}", "application/json");
    } else {
      send(ex, 404, "", "text/plain");
    }
  }

  /** A channel's id from its id or station number (its place in the data file's list, from 1). */
  private String channelId(String idOrStation) {
    if (!idOrStation.matches("\\d+")) return idOrStation;
    int station = Integer.parseInt(idOrStation);
    return station >= 1 && station <= channels.size() ? channels.get(station - 1).getAsJsonObject().get("id").getAsString() : idOrStation;
  }

  /** The stream of a VOD ("vN"): the "vodStream" of the data file, for VODs in one of its feeds. */
  private JsonObject vodStream(String id) {
    for (int i = 0; i < vods.size(); i++) {
      JsonObject v = vods.get(i).getAsJsonObject();
      if (!v.get("id").getAsString().equals(id)) continue;
      for (int f = 0; f < v.getAsJsonArray("feeds").size(); f++) {
        if (vodStream.has("feeds") && vodStream.getAsJsonArray("feeds").contains(v.getAsJsonArray("feeds").get(f))) return vodStream.getAsJsonObject("stream");
      }
    }
    return null;
  }

  private static Map<String, String> query(String query) {
    Map<String, String> map = new HashMap<>();
    if (query != null) for (String pair : query.split("&")) {
      String[] kv = pair.split("=", 2);
      map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return map;
  }

  private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) ex.getResponseBody().write(bytes);
    ex.close();
  }
}

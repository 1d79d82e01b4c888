// Stand-in for the operator's backend, player part: a stream URL (player/mediaurl?channel=ID, the channel's
// id or its station number: the HLS playlist URL, video type and DRM of the data file's "streams" entry;
// with &program=LOCID a replay of that programme of a channel with replays, which must have begun; vod=N the data
// file's VOD "vN" ("vods" or "vodCatalog"), which must be in a stream-served feed; an unknown or stream-less item gets the error string
// the app's MediaUrlDeserializer reads), the playlists themselves (player/streams/ID.m3u8, whose segments
// are not served: 404, but for an audio-only stream they are silence; replays and VODs end; a stream with "audio"/"subtitles" languages gets a
// multivariant playlist with a rendition per language, as does one naming its "codecs"), a VOD's side-loaded subtitles (player/subtitles?vod=N:
// the SubRip file of each language of its "subtitles", player/subtitles/vN-LANG.srt), what plays next after a
// VOD or a replay (player/next, TV-API assets), and the playback heartbeat (POST player/heartbeat with
// the channel or vod: a fresh token and the seconds to the next beat; a stale token gets 401).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

  private final JsonArray channels, vods, programs;
  /** Programme minutes in the data file count from the backend's start, as in GuideHandler. */
  private final long guideStart = System.currentTimeMillis();
  private final JsonObject vodStream;

  public PlayerHandler(JsonObject data) {
    streams = data.has("streams") ? data.getAsJsonObject("streams") : new JsonObject();
    channels = data.getAsJsonArray("channels");
    vods = new JsonArray();   // the catalogue, as VodHandler's: "vods" plus "vodCatalog"
    vods.addAll(data.getAsJsonArray("vods"));
    if (data.has("vodCatalog")) vods.addAll(data.getAsJsonArray("vodCatalog"));
    programs = data.getAsJsonArray("programs");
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
        if (loc.length != 3 || !channelId(loc[0]).equals(channel) || !hasReplay(channel)
            || Long.parseLong(loc[1]) * 1000 > System.currentTimeMillis()) {
          send(ex, 200, "\"No replay of " + program + "\"", "application/json");
          return;
        }
        suffix += "?from=" + loc[1] + "&to=" + loc[2];
      }
      JsonObject url = stream.deepCopy();
      url.addProperty("url", base + channel + suffix);
      send(ex, 200, url.toString(), "application/json");
    } else if (path.startsWith("/player/streams/") && path.endsWith(".m3u8")) {
      String name = path.substring(16, path.length() - 5);   // ID, or ID-video / ID-audio-LANG / ID-text-LANG
      String channel = name.contains("-") ? name.substring(0, name.indexOf('-')) : name;
      JsonObject stream = streams.has(channel) ? streams.getAsJsonObject(channel) : vodStream(channel);
      if (stream == null) { send(ex, 404, "", "text/plain"); return; }
      boolean ends = vodStream(channel) != null || ex.getRequestURI().getQuery() != null;
      String query = ex.getRequestURI().getQuery() == null ? "" : "?" + ex.getRequestURI().getQuery();
      if (name.equals(channel) && (stream.has("audio") || stream.has("subtitles") || stream.has("codecs"))) {
        // the multivariant playlist: one variant (of the stream's codecs), an audio and a subtitle rendition per language
        StringBuilder master = new StringBuilder("#EXTM3U\n");
        for (String type : new String[] {"audio", "subtitles"}) {
          if (!stream.has(type)) continue;
          JsonArray langs = stream.getAsJsonArray(type);
          for (int i = 0; i < langs.size(); i++) {
            String lang = langs.get(i).getAsString();
            master.append("#EXT-X-MEDIA:TYPE=").append(type.toUpperCase()).append(",GROUP-ID=\"").append(type)
                .append("\",LANGUAGE=\"").append(lang).append("\",NAME=\"").append(lang).append("\",DEFAULT=")
                .append(i == 0 && type.equals("audio") ? "YES" : "NO").append(",AUTOSELECT=YES,URI=\"").append(base).append(channel)
                .append(type.equals("audio") ? "-audio-" : "-text-").append(lang).append(".m3u8").append(query).append("\"\n");
          }
        }
        master.append("#EXT-X-STREAM-INF:BANDWIDTH=1280000,CODECS=\"")
            .append(stream.has("codecs") ? stream.get("codecs").getAsString() : "avc1.4d401f,mp4a.40.2").append("\"")
            .append(stream.has("audio") ? ",AUDIO=\"audio\"" : "").append(stream.has("subtitles") ? ",SUBTITLES=\"subtitles\"" : "")
            .append("\n").append(base).append(channel).append("-video.m3u8").append(query).append("\n");
        send(ex, 200, master.toString(), "application/vnd.apple.mpegurl");
        return;
      }
      String segment = name.equals(channel) ? channel : name;
      boolean packedAudio = stream.has("codecs") && stream.get("codecs").getAsString().startsWith("mp4a");
      send(ex, 200, "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:6.0,\n"
          + base + segment + "-0." + (name.contains("-text-") ? "vtt" : packedAudio ? "aac" : "ts") + "\n" + (ends ? "#EXT-X-ENDLIST\n" : ""),
          "application/vnd.apple.mpegurl");
    } else if (path.startsWith("/player/streams/") && path.endsWith("-0.aac")) {
      // the audio segment of an audio-only stream: 6 s of ADTS frames (AAC LC, 44.1 kHz, stereo) of silence
      int frames = 6 * 44100 / 1024, payload = 8, length = 7 + payload;
      byte[] audio = new byte[frames * length];
      for (int f = 0; f < frames; f++) {
        int o = f * length;
        audio[o] = (byte) 0xFF;
        audio[o + 1] = (byte) 0xF1;                            // MPEG-4, no CRC
        audio[o + 2] = (byte) 0x50;                            // LC, 44.1 kHz, channels (high bit)
        audio[o + 3] = (byte) (0x80 | (length >> 11));         // 2 channels, frame length
        audio[o + 4] = (byte) ((length >> 3) & 0xFF);
        audio[o + 5] = (byte) (((length & 7) << 5) | 0x1F);    // buffer fullness: variable
        audio[o + 6] = (byte) 0xFC;                            // one raw data block
      }
      ex.getResponseHeaders().add("Content-Type", "audio/aac");
      ex.sendResponseHeaders(200, audio.length);
      ex.getResponseBody().write(audio);
      ex.close();
    } else if (path.equals("/player/subtitles")) {
      // the side-loaded subtitles of a VOD: one SubRip file per language of its "subtitles"
      JsonObject vod = vod("v" + query(ex.getRequestURI().getQuery()).getOrDefault("vod", ""));
      JsonArray list = new JsonArray();
      if (vod != null && vod.has("subtitles")) for (String lang : vod.getAsJsonObject("subtitles").keySet()) {
        JsonObject item = new JsonObject();
        item.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/player/subtitles/" + vod.get("id").getAsString() + "-" + lang + ".srt");
        item.addProperty("lang", lang);
        list.add(item);
      }
      send(ex, vod == null ? 404 : 200, vod == null ? "" : list.toString(), "application/json");
    } else if (path.startsWith("/player/subtitles/") && path.endsWith(".srt")) {
      String[] name = path.substring(18, path.length() - 4).split("-", 2);
      JsonObject vod = vod(name[0]);
      JsonArray cues = vod != null && vod.has("subtitles") && name.length == 2 && vod.getAsJsonObject("subtitles").has(name[1])
          ? vod.getAsJsonObject("subtitles").getAsJsonArray(name[1]) : null;
      if (cues == null) { send(ex, 404, "", "text/plain"); return; }
      StringBuilder srt = new StringBuilder();
      for (int i = 0; i < cues.size(); i++) {   // [startSec, endSec, text]
        JsonArray cue = cues.get(i).getAsJsonArray();
        srt.append(i + 1).append('\n').append(srtTime(cue.get(0).getAsDouble())).append(" --> ")
            .append(srtTime(cue.get(1).getAsDouble())).append('\n').append(cue.get(2).getAsString()).append("\n\n");
      }
      send(ex, 200, srt.toString(), "application/x-subrip");
    } else if (path.equals("/player/next")) {
      send(ex, 200, next(query(ex.getRequestURI().getQuery())).toString(), "application/json");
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

  /** Whether the data file gives the channel replays ("replay": true). */
  private boolean hasReplay(String id) {
    for (int i = 0; i < channels.size(); i++) {
      JsonObject c = channels.get(i).getAsJsonObject();
      if (c.get("id").getAsString().equals(id)) return c.has("replay") && c.get("replay").getAsBoolean();
    }
    return false;
  }

  /**
   * What to play after a VOD (vod=N: the other VODs of its feeds, in the data file's order) or after a replay
   * (channel=&program=LOCID: the channel's later programmes that have ended, by start), as TV-API assets.
   */
  private JsonObject next(Map<String, String> query) {
    JsonArray assets = new JsonArray();
    if (query.containsKey("vod")) {
      JsonObject played = vod("v" + query.get("vod"));
      for (int i = 0; played != null && i < vods.size(); i++) {
        JsonObject v = vods.get(i).getAsJsonObject();
        boolean shared = false;
        for (int f = 0; v.has("feeds") && played.has("feeds") && f < v.getAsJsonArray("feeds").size(); f++) shared |= played.getAsJsonArray("feeds").contains(v.getAsJsonArray("feeds").get(f));
        if (!shared || v == played) continue;
        JsonObject asset = new JsonObject();
        asset.addProperty("type", "VOD");
        asset.add("id", v.get("id"));
        asset.add("title", v.get("title"));
        asset.add("images", new JsonArray());
        asset.add("overlays", new JsonArray());
        JsonObject params = new JsonObject();
        params.add("owner", v.get("owner"));
        if (v.has("year")) params.add("year", v.get("year"));
        if (v.has("duration")) params.add("duration", v.get("duration"));
        asset.add("params", params);
        assets.add(asset);
      }
    } else if (query.containsKey("program")) {
      String[] loc = query.get("program").split(",");
      String channel = channelId(query.getOrDefault("channel", ""));
      long after = Long.parseLong(loc[2]) * 1000, now = System.currentTimeMillis();
      List<JsonObject> later = new ArrayList<>();
      for (JsonElement e : programs) {
        JsonObject p = e.getAsJsonObject();
        long start = guideStart + p.get("start").getAsLong() * 60_000, end = guideStart + p.get("end").getAsLong() * 60_000;
        if (p.get("channelId").getAsString().equals(channel) && start >= after && end <= now) later.add(p);
      }
      later.sort(java.util.Comparator.comparingLong(p -> p.get("start").getAsLong()));
      for (JsonObject p : later) {
        long start = guideStart + p.get("start").getAsLong() * 60_000, end = guideStart + p.get("end").getAsLong() * 60_000;
        JsonObject asset = new JsonObject();
        asset.addProperty("type", "EPG");
        asset.addProperty("id", loc[0] + "," + start / 1000 + "," + end / 1000);   // its locId
        asset.add("title", p.get("title"));
        asset.add("images", new JsonArray());
        asset.add("overlays", new JsonArray());
        JsonObject params = new JsonObject();
        params.addProperty("start", java.time.Instant.ofEpochMilli(start).toString());
        params.addProperty("end", java.time.Instant.ofEpochMilli(end).toString());
        params.addProperty("duration", (end - start) / 1000);
        params.addProperty("channelId", loc[0]);
        params.addProperty("replay", true);
        asset.add("params", params);
        assets.add(asset);
      }
    }
    JsonObject list = new JsonObject();
    list.add("assets", assets);
    return list;
  }

  private JsonObject vod(String id) {
    for (int i = 0; i < vods.size(); i++) {
      if (vods.get(i).getAsJsonObject().get("id").getAsString().equals(id)) return vods.get(i).getAsJsonObject();
    }
    return null;
  }

  private static String srtTime(double seconds) {
    long ms = Math.round(seconds * 1000);
    return String.format("%02d:%02d:%02d,%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000);
  }

  /** The stream of a VOD ("vN"): the "vodStream" of the data file, for VODs in one of its feeds. */
  private JsonObject vodStream(String id) {
    for (int i = 0; i < vods.size(); i++) {
      JsonObject v = vods.get(i).getAsJsonObject();
      if (!v.get("id").getAsString().equals(id)) continue;
      for (int f = 0; v.has("feeds") && f < v.getAsJsonArray("feeds").size(); f++) {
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

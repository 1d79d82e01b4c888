// Stand-in for the operator's backend, TV guide part: the legacy EPG channel list (the array
// EpgDeserializer reads) and the programmes of one station in a time window.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class GuideHandler {
  private static final long MINUTE = 60_000L;
  private final JsonObject data;
  final long startedAt = System.currentTimeMillis();

  public GuideHandler(JsonObject data) {
    this.data = data;
  }

  private JsonArray channels() {
    return data.getAsJsonArray("channels");
  }

  /** Station id of a channel: its place in the list, from 1 (also its number). */
  int stationOf(String channelId) {
    for (int i = 0; i < channels().size(); i++) {
      if (channels().get(i).getAsJsonObject().get("id").getAsString().equals(channelId)) return i + 1;
    }
    return -1;
  }

  /**
   * GET /api/epg: [channels, playable words, offer bits, [live, replay, npvr, restart words],
   * [community words x4], [pick&mix words], [mobile-data words]]; every channel has a stream; the
   * subscription of [user] (its "channels") makes a channel live, replay where the channel has "replay": true,
   * mobile data unless the channel says "mobile": false. GET /api/epg/programs?station=&from=&to= (ms):
   * the station's programmes overlapping the window, by start, locId "station,startSec,endSec".
   * Null: not a guide path.
   */
  public JsonArray handle(URI uri, JsonObject user) {
    String path = uri.getPath();
    if (path.equals("/api/epg")) {
      JsonArray list = new JsonArray();
      long all = 0, live = 0, replay = 0, mobileData = 0;
      JsonArray subscription = user.has("channels") ? user.getAsJsonArray("channels") : new JsonArray();
      for (int i = 0; i < channels().size(); i++) {
        JsonObject c = channels().get(i).getAsJsonObject();
        boolean entitled = subscription.contains(c.get("id"));
        JsonObject ch = new JsonObject();
        ch.addProperty("stationId", i + 1);
        ch.addProperty("number", i + 1);
        ch.addProperty("title", c.get("name").getAsString());
        ch.addProperty("flags", c.has("replay") && c.get("replay").getAsBoolean() ? 2048 : 0);
        list.add(ch);
        all |= 1L << i;
        if (!entitled) continue;
        live |= 1L << i;
        if (c.has("replay") && c.get("replay").getAsBoolean()) replay |= 1L << i;
        if (!c.has("mobile") || c.get("mobile").getAsBoolean()) mobileData |= 1L << i;
      }
      JsonArray epg = new JsonArray();
      epg.add(list);
      epg.add(words(all));
      epg.add(new JsonArray());
      JsonArray offers = new JsonArray();
      offers.add(words(live));
      offers.add(words(replay));
      offers.add(words(0));
      offers.add(words(0));
      epg.add(offers);
      JsonArray community = new JsonArray();
      for (int i = 0; i < 4; i++) community.add(words(0));
      epg.add(community);
      JsonArray pickMix = new JsonArray();
      pickMix.add(words(0));
      epg.add(pickMix);
      JsonArray mobile = new JsonArray();
      mobile.add(words(mobileData));
      epg.add(mobile);
      return epg;
    }
    if (!path.equals("/api/epg/programs")) return null;
    Map<String, String> query = new HashMap<>();
    if (uri.getQuery() != null) for (String pair : uri.getQuery().split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(kv[0], kv.length > 1 ? kv[1] : "");
    }
    int station = Integer.parseInt(query.getOrDefault("station", "-1"));
    long from = Long.parseLong(query.getOrDefault("from", "0"));
    long to = Long.parseLong(query.getOrDefault("to", String.valueOf(Long.MAX_VALUE)));
    JsonArray out = new JsonArray();
    data.getAsJsonArray("programs").forEach(e -> {
      JsonObject p = e.getAsJsonObject();
      long start = startedAt + p.get("start").getAsLong() * MINUTE;
      long end = startedAt + p.get("end").getAsLong() * MINUTE;
      if (stationOf(p.get("channelId").getAsString()) != station || end <= from || start >= to) return;
      JsonObject program = new JsonObject();
      program.addProperty("locId", station + "," + start / 1000 + "," + end / 1000);
      program.addProperty("title", p.get("title").getAsString());
      program.addProperty("stationId", station);
      out.add(program);
    });
    java.util.List<com.google.gson.JsonElement> sorted = new java.util.ArrayList<>();
    out.forEach(sorted::add);
    sorted.sort(java.util.Comparator.comparingLong(x -> Long.parseLong(x.getAsJsonObject().get("locId").getAsString().split(",")[1])));
    JsonArray result = new JsonArray();
    sorted.forEach(result::add);
    return result;
  }

  private static JsonArray words(long bits) {
    JsonArray a = new JsonArray();
    a.add(bits);
    return a;
  }
}

// Stand-in for the operator's backend, TV-API live channels: GET /tvapi/livetv (by session) answers the
// live-TV component's collections, one per tab of the data file's "liveTvTabs" (a tab takes the channels
// of its "categories", or all), each with the user's subscribed channels in line-up order and the
// programme on now of each ("programs", in minutes from the backend's start), as TV-API assets.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

public class LiveTvHandler {
  private static final long MINUTE = 60_000L;
  private final JsonObject data;
  private final long startedAt;

  public LiveTvHandler(JsonObject data, long startedAt) {
    this.data = data;
    this.startedAt = startedAt;
  }

  /** Answers the request when it is the live channels' one (true); the user is the session's (null: none). */
  public boolean handle(HttpExchange ex, String path, JsonObject user) throws IOException {
    if (!path.equals("/tvapi/livetv")) return false;
    JsonObject reply = new JsonObject();
    if (user == null) {
      reply.addProperty("error", "Session expired");
      reply(ex, 401, reply);
      return true;
    }
    JsonArray collections = new JsonArray();
    for (JsonElement t : data.getAsJsonArray("liveTvTabs")) {
      JsonObject tab = t.getAsJsonObject();
      JsonArray assets = new JsonArray();
      int lcn = 0;
      for (JsonElement c : data.getAsJsonArray("channels")) {
        JsonObject channel = c.getAsJsonObject();
        lcn++;
        if (!user.has("channels") || !user.getAsJsonArray("channels").contains(channel.get("id"))) continue;
        if (tab.has("categories") && !tab.getAsJsonArray("categories").contains(channel.get("category"))) continue;
        JsonObject params = new JsonObject();
        params.addProperty("lcn", lcn);
        JsonObject now = onNow(channel.get("id").getAsString());
        if (now != null) params.add("now", now);
        assets.add(asset("CHANNEL", channel.get("id").getAsString(), channel.get("name").getAsString(), params));
      }
      if (assets.size() == 0) continue;   // a tab with none of the user's channels is left out
      JsonObject collection = new JsonObject();
      collection.add("key", tab.get("key"));
      collection.add("title", tab.get("title"));
      collection.addProperty("owner", "livetv");
      collection.addProperty("imageType", "landscape");
      collection.add("assets", assets);
      collections.add(collection);
    }
    reply.add("collection", collections);
    reply(ex, 200, reply);
    return true;
  }

  /** The channel's programme on the air now, as an EPG asset, or null. */
  private JsonObject onNow(String channelId) {
    long now = System.currentTimeMillis();
    for (JsonElement e : data.getAsJsonArray("programs")) {
      JsonObject p = e.getAsJsonObject();
      long start = startedAt + p.get("start").getAsLong() * MINUTE;
      long end = startedAt + p.get("end").getAsLong() * MINUTE;
      if (!channelId.equals(p.get("channelId").getAsString()) || start > now || end <= now) continue;
      JsonObject params = new JsonObject();
      params.addProperty("start", Instant.ofEpochMilli(start).toString());
      params.addProperty("end", Instant.ofEpochMilli(end).toString());
      params.addProperty("channelId", channelId);
      params.addProperty("live", true);
      return asset("EPG", p.get("id").getAsString(), p.get("title").getAsString(), params);
    }
    return null;
  }

  private static JsonObject asset(String type, String id, String title, JsonObject params) {
    JsonObject a = new JsonObject();
    a.addProperty("type", type);
    a.addProperty("id", id);
    a.addProperty("title", title);
    a.add("images", new JsonArray());
    a.add("overlays", new JsonArray());
    a.add("params", params);
    return a;
  }

  private static void reply(HttpExchange ex, int code, JsonObject body) throws IOException {
    byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json");
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}

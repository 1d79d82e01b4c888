// Stand-in for the operator's backend, shorts part: the data file's "shorts" (id, title, tags, the stream
// each plays) paged by offset/limit for a query ("shorts": all, "shorts?tag=T": those tagged T; another
// query is unknown: 404), as TV-API VOD assets, and each short's stream URL (tvapi/shorts/ID/mediaurl):
// the HLS playlist PlayerHandler serves for the channel or VOD its "stream" names, with that stream's video
// type, flags and DRM; a stream PlayerHandler does not serve gets the error string the app's MediaUrlDeserializer reads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ShortsHandler {
  private final JsonObject data;

  public ShortsHandler(JsonObject data) {
    this.data = data;
  }

  /** Answers the request when it is a shorts one (true). */
  public boolean handle(HttpExchange ex, String path) throws IOException {
    if (path.equals("/tvapi/shorts")) {
      Map<String, String> q = TvApiHandler.query(ex);
      String query = q.getOrDefault("query", "");
      if (!query.equals("shorts") && !query.startsWith("shorts?tag=")) {
        reply(ex, 404, "{\"error\":\"No such shorts query\"}");
        return true;
      }
      String tag = query.startsWith("shorts?tag=") ? query.substring("shorts?tag=".length()) : null;
      JsonArray all = new JsonArray();
      for (JsonElement e : data.getAsJsonArray("shorts")) {
        JsonObject s = e.getAsJsonObject();
        if (tag == null || s.getAsJsonArray("tags").contains(new JsonPrimitive(tag))) all.add(asset(s));
      }
      int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
      int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
      JsonArray page = new JsonArray();
      for (int i = offset; i < Math.min(all.size(), offset + limit); i++) page.add(all.get(i));
      JsonObject reply = new JsonObject();
      reply.add("assets", page);
      if (offset + limit < all.size()) reply.addProperty("next", String.valueOf(offset + limit));
      reply(ex, 200, reply.toString());
      return true;
    }
    if (path.startsWith("/tvapi/shorts/") && path.endsWith("/mediaurl")) {
      String id = path.substring("/tvapi/shorts/".length(), path.length() - "/mediaurl".length());
      JsonObject shortItem = null;
      for (JsonElement e : data.getAsJsonArray("shorts")) if (e.getAsJsonObject().get("id").getAsString().equals(id)) shortItem = e.getAsJsonObject();
      if (shortItem == null) {
        reply(ex, 404, "{\"error\":\"No such short\"}");
        return true;
      }
      String streamId = shortItem.get("stream").getAsString();
      JsonObject stream = stream(streamId);
      if (stream == null) {
        reply(ex, 200, "\"No stream for short " + id + "\"");
        return true;
      }
      JsonObject url = stream.deepCopy();
      url.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/player/streams/" + streamId + ".m3u8");
      reply(ex, 200, url.toString());
      return true;
    }
    return false;
  }

  /** A short as a TV-API VOD asset. */
  private static JsonObject asset(JsonObject s) {
    JsonObject a = new JsonObject();
    a.addProperty("type", "VOD");
    a.add("id", s.get("id"));
    a.add("title", s.get("title"));
    a.add("images", new JsonArray());
    a.add("overlays", new JsonArray());
    JsonObject params = new JsonObject();
    params.add("duration", s.get("duration"));
    a.add("params", params);
    return a;
  }

  /** The stream PlayerHandler serves for a channel ("streams") or a VOD of one of the "vodStream" feeds; null if none. */
  private JsonObject stream(String id) {
    if (data.getAsJsonObject("streams").has(id)) return data.getAsJsonObject("streams").getAsJsonObject(id);
    JsonObject vodStream = data.getAsJsonObject("vodStream");
    for (JsonElement e : data.getAsJsonArray("vods")) {
      JsonObject v = e.getAsJsonObject();
      if (!v.get("id").getAsString().equals(id)) continue;
      for (JsonElement feed : v.getAsJsonArray("feeds")) if (vodStream.getAsJsonArray("feeds").contains(feed)) return vodStream.getAsJsonObject("stream");
    }
    return null;
  }

  private static void reply(HttpExchange ex, int code, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json");
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}

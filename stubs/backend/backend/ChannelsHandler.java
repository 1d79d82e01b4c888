// Stand-in for the operator's backend, channels part (the drawer's sections): the channel list with
// its filters (categories, the user's favourites, replay; playable when in the user's subscription), the user's favourites (add/remove) and the
// catch-ups (owners, genres and their programmes), all computed from the data file.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelsHandler {
  private final JsonObject data;
  private static final long MINUTE = 60_000L;
  private final Gson gson = new Gson();
  private final long startedAt = System.currentTimeMillis();

  public ChannelsHandler(JsonObject data) {
    this.data = data;
  }

  /** Answers the request when it is a channels one (true); the user is the session's (null: none). */
  public boolean handle(HttpExchange ex, JsonObject user) throws IOException {
    URI uri = ex.getRequestURI();
    String path = uri.getPath();
    Map<String, String> query = query(uri);
    if (path.equals("/api/channels")) {
      boolean favouritesOnly = "true".equals(query.get("favourites"));
      if (favouritesOnly && user == null) return error(ex, 401, "Session expired");
      List<String> categories = list(query.get("categories"));
      JsonArray out = new JsonArray();
      for (int i = 0; i < channels().size(); i++) {
        JsonObject c = channels().get(i).getAsJsonObject();
        boolean favourite = isFavourite(user, c);
        boolean replay = c.has("replay") && c.get("replay").getAsBoolean();
        if (favouritesOnly && !favourite) continue;
        if ("true".equals(query.get("replay")) && !replay) continue;
        if (!categories.isEmpty() && !categories.contains(str(c, "category"))) continue;
        JsonObject ch = new JsonObject();
        ch.addProperty("stationId", i + 1);
        ch.addProperty("number", i + 1);
        ch.addProperty("title", str(c, "name"));
        ch.addProperty("flags", replay ? 2048 : 0);
        ch.addProperty("category", str(c, "category"));
        ch.addProperty("favourite", favourite);
        boolean entitled = user != null && user.has("channels") && user.getAsJsonArray("channels").contains(c.get("id"));
        ch.addProperty("canUserPlayIt", entitled);
        ch.addProperty("subscribeLive", entitled ? 1 : 0);   // the session user's offers, as api/epg's flag words give them
        ch.addProperty("subscribeReplay", entitled && replay ? 1 : 0);
        ch.addProperty("hasStream", data.has("streams") && data.getAsJsonObject("streams").has(str(c, "id")));
        out.add(ch);
      }
      return reply(ex, 200, out);
    }
    if (path.startsWith("/api/favourites/")) {
      if (user == null) return error(ex, 401, "Session expired");
      int station = Integer.parseInt(path.substring("/api/favourites/".length()));
      if (station < 1 || station > channels().size()) return error(ex, 404, "No such channel");
      String id = str(channels().get(station - 1).getAsJsonObject(), "id");
      if (!user.has("favourites")) user.add("favourites", new JsonArray());
      JsonArray favourites = user.getAsJsonArray("favourites");
      favourites.remove(gson.toJsonTree(id));
      if ("POST".equals(ex.getRequestMethod())) favourites.add(id);
      JsonArray names = new JsonArray();
      for (JsonElement c : channels()) if (isFavourite(user, c.getAsJsonObject())) names.add(str(c.getAsJsonObject(), "name"));
      return reply(ex, 200, names);
    }
    if (path.equals("/api/owners")) return reply(ex, 200, data.get("owners"));
    if (path.equals("/api/catchups/genres")) {
      java.util.TreeSet<String> genres = new java.util.TreeSet<>();
      for (JsonElement c : catchups(null)) genres.add(str(c.getAsJsonObject(), "genre"));
      JsonArray out = new JsonArray();
      genres.forEach(out::add);
      return reply(ex, 200, out);
    }
    if (path.equals("/api/catchups")) {
      List<String> owners = list(query.get("owner"));
      String genre = query.get("genre");
      String channel = query.get("channel");
      long from = query.containsKey("from") ? Long.parseLong(query.get("from")) : Long.MIN_VALUE;
      long to = query.containsKey("to") ? Long.parseLong(query.get("to")) : Long.MAX_VALUE;
      List<JsonObject> found = new java.util.ArrayList<>();
      for (JsonElement e : catchups(owners)) {
        JsonObject c = e.getAsJsonObject();
        int station = stationOf(str(c, "channelId"));
        long start = startedAt + c.get("start").getAsLong() * MINUTE;
        long end = startedAt + c.get("end").getAsLong() * MINUTE;
        if (genre != null && !genre.equals(str(c, "genre"))) continue;
        if (channel != null && !channel.equals(str(channels().get(station - 1).getAsJsonObject(), "name"))) continue;
        if (start < from || start >= to) continue;
        JsonObject program = new JsonObject();
        program.addProperty("locId", station + "," + start / 1000 + "," + end / 1000);
        program.addProperty("title", str(c, "title"));
        program.addProperty("stationId", station);
        found.add(program);
      }
      found.sort(java.util.Comparator.comparing((JsonObject p) -> Long.parseLong(str(p, "locId").split(",")[1])).reversed());
      JsonArray out = new JsonArray();
      found.forEach(out::add);
      return reply(ex, 200, out);
    }
    return false;
  }

  /** The catch-ups of catch-up owners (flag 2), of the given owners only when given. */
  private List<JsonElement> catchups(List<String> owners) {
    List<String> catchupOwners = new java.util.ArrayList<>();
    for (JsonElement o : data.getAsJsonArray("owners")) {
      JsonObject owner = o.getAsJsonObject();
      if ((owner.get("flags").getAsInt() & 2) != 0) catchupOwners.add(str(owner, "id"));
    }
    List<JsonElement> out = new java.util.ArrayList<>();
    for (JsonElement c : data.getAsJsonArray("catchups")) {
      String owner = str(c.getAsJsonObject(), "owner");
      if (catchupOwners.contains(owner) && (owners == null || owners.contains(owner))) out.add(c);
    }
    return out;
  }

  /** Station id of a channel: its place in the list, from 1. */
  private int stationOf(String channelId) {
    for (int i = 0; i < channels().size(); i++) {
      if (str(channels().get(i).getAsJsonObject(), "id").equals(channelId)) return i + 1;
    }
    return -1;
  }

  private JsonArray channels() {
    return data.getAsJsonArray("channels");
  }

  private static boolean isFavourite(JsonObject user, JsonObject channel) {
    return user != null && user.has("favourites") && user.getAsJsonArray("favourites").contains(channel.get("id"));
  }

  static Map<String, String> query(URI uri) {
    Map<String, String> query = new HashMap<>();
    if (uri.getRawQuery() != null) for (String pair : uri.getRawQuery().split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return query;
  }

  static List<String> list(String value) {
    return value == null || value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
  }

  static String str(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
  }

  private boolean error(HttpExchange ex, int code, String message) throws IOException {
    JsonObject e = new JsonObject();
    e.addProperty("error", message);
    return reply(ex, code, e);
  }

  private boolean reply(HttpExchange ex, int code, JsonElement json) throws IOException {
    byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json");
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
    return true;
  }
}

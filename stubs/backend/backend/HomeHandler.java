// Stand-in for the operator's backend, home part: the home screen's configuration (its sections, the
// SMS login switch, the PVR kind, the ad zones) and each discovery section's content, from the data file's
// "home", "channels", "programs", "selections", "vods" and the users' own lists. Programme times in the
// data file are minutes from the moment the server starts, so the schedule is always current.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HomeHandler {
  private static final long MINUTE = 60_000L;
  private static final long DAY = 24 * 60 * MINUTE;
  private final JsonObject data;
  private final long startedAt = System.currentTimeMillis();

  public HomeHandler(JsonObject data) {
    this.data = data;
  }

  /** The home part of /api/config. */
  public void addConfig(JsonObject config) {
    config.add("home", data.get("home"));
  }

  /**
   * GET /api/discovery/{type}: the items of one section, for the user of the session (null: none).
   * Query: name, owner, days, genres, superGenre, stations (lists comma separated). Null: no such section.
   */
  public JsonArray section(URI uri, JsonObject user) {
    if (!uri.getPath().startsWith("/api/discovery/")) return null;
    String type = uri.getPath().substring("/api/discovery/".length());
    Map<String, String> query = new HashMap<>();
    if (uri.getQuery() != null) for (String pair : uri.getQuery().split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(kv[0], kv.length > 1 ? kv[1] : "");
    }
    long now = System.currentTimeMillis();
    int days = Integer.parseInt(query.getOrDefault("days", "0"));
    List<String> stations = list(query.get("stations"));
    List<String> genres = list(query.get("genres"));
    int superGenre = Integer.parseInt(query.getOrDefault("superGenre", "-1"));
    // the app sends station ids: a channel's place in the channel list, from 1 (as GuideHandler numbers them)
    List<JsonElement> channelIds = new ArrayList<>();
    data.getAsJsonArray("channels").forEach(c -> channelIds.add(c.getAsJsonObject().get("id")));
    Predicate<JsonObject> ofStations = p -> stations.isEmpty()
        || stations.contains(String.valueOf(channelIds.indexOf(p.get("channelId")) + 1));
    Stream<JsonObject> items;
    switch (type) {
      case "TopTV":
        items = each("programs").filter(p -> time(p, "start") <= now && now < time(p, "end"))
            .sorted(Comparator.comparingInt((JsonObject p) -> p.get("views").getAsInt()).reversed());
        break;
      case "EPG":
      case "EpgByClass":
      case "SuperGenre":
        items = each("programs").filter(ofStations)
            .filter(p -> time(p, "end") > now && time(p, "start") < now + Math.max(days, 1) * DAY)
            .filter(p -> genres.isEmpty() || genres.contains(str(p, "genre")))
            .filter(p -> superGenre < 0 || p.get("superGenre").getAsInt() == superGenre)
            .sorted(Comparator.comparingLong(p -> time(p, "start")));
        break;
      case "Replay":
        items = each("programs").filter(ofStations)
            .filter(p -> time(p, "end") <= now && time(p, "end") > now - (days > 0 ? days : 7) * DAY)
            .sorted(Comparator.comparingLong((JsonObject p) -> time(p, "end")).reversed());
        break;
      case "ProgSelection":
        items = byIds("programs", data.getAsJsonObject("selections").getAsJsonArray(query.get("name")));
        break;
      case "Feed":
        items = each("vods").filter(v -> v.getAsJsonArray("feeds").contains(new JsonPrimitive(query.getOrDefault("name", ""))));
        break;
      case "ChanFeed":
        items = each("vods").filter(v -> str(v, "owner").equals(query.get("owner")));
        break;
      case "Rentals":
        items = byIds("vods", own(user, "rentals"));
        break;
      case "NPVR":
        items = byIds("programs", own(user, "recordings"));
        break;
      case "Markers":
        items = Stream.concat(byIds("vods", own(user, "markers")), byIds("programs", own(user, "markers")));
        break;
      case "ChanFaves":
        items = byIds("channels", own(user, "favourites"));
        break;
      default:
        return null;
    }
    JsonArray reply = new JsonArray();
    items.forEach(item -> reply.add(item(item, now)));
    return reply;
  }

  /** What the app shows of an item: programmes with their channel, VODs with their owner, channels with what is on. */
  private JsonObject item(JsonObject source, long now) {
    JsonObject item = new JsonObject();
    item.add("id", source.get("id"));
    if (source.has("channelId")) {
      item.add("title", source.get("title"));
      item.addProperty("subtitle", str(find("channels", str(source, "channelId")), "name"));
    } else if (source.has("owner")) {
      item.add("title", source.get("title"));
      item.add("subtitle", source.get("owner"));
    } else {
      item.add("title", source.get("name"));
      each("programs").filter(p -> str(p, "channelId").equals(str(source, "id")))
          .filter(p -> time(p, "start") <= now && now < time(p, "end"))
          .findFirst().ifPresent(p -> item.add("subtitle", p.get("title")));
    }
    return item;
  }

  private long time(JsonObject program, String key) {
    return startedAt + program.get(key).getAsLong() * MINUTE;
  }

  private static JsonArray own(JsonObject user, String key) {
    return user != null && user.has(key) ? user.getAsJsonArray(key) : new JsonArray();
  }

  private Stream<JsonObject> byIds(String kind, JsonArray ids) {
    List<JsonObject> found = new ArrayList<>();
    if (ids != null) ids.forEach(id -> {
      JsonObject item = find(kind, id.getAsString());
      if (item != null) found.add(item);
    });
    return found.stream();
  }

  private JsonObject find(String kind, String id) {
    return each(kind).filter(o -> str(o, "id").equals(id)).findFirst().orElse(null);
  }

  private Stream<JsonObject> each(String kind) {
    List<JsonObject> list = new ArrayList<>();
    for (JsonElement e : data.getAsJsonArray(kind)) list.add(e.getAsJsonObject());
    return list.stream();
  }

  private static List<String> list(String value) {
    return value == null || value.isEmpty() ? List.of() : Arrays.stream(value.split(",")).collect(Collectors.toList());
  }

  private static String str(JsonObject o, String key) {
    return o != null && o.has(key) ? o.get(key).getAsString() : "";
  }
}

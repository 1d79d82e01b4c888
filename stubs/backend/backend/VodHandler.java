// Stand-in for the operator's backend, VOD part: the VOD owners of each owners type ("vodOwners"), the
// legacy VOD list of an owner, owners type or feed (the catalogue is the data file's "vods" plus
// "vodCatalog"), paged and narrowed by genre filters, the genres and content kinds of
// owners, and the confirmation of a pick&mix choice with the user's parental PIN ("pickMix": offers, picks).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class VodHandler {
  private final JsonObject data;
  private final Gson gson = new Gson();

  public VodHandler(JsonObject data) {
    this.data = data;
  }

  /** Answers the request when it is a VOD or pick&mix one (true); the user is the session's (null: none). */
  public boolean handle(HttpExchange ex, String path, JsonObject user, JsonObject body) throws IOException {
    if (!path.startsWith("/api/vod/") && !path.equals("/api/pickmix")) return false;
    if (user == null) return error(ex, 401, "Session expired");
    Map<String, String> query = query(ex.getRequestURI().getRawQuery());
    switch (path) {
      case "/api/vod/owners": {
        JsonArray owners = new JsonArray();
        for (JsonObject owner : each(data.getAsJsonArray("vodOwners"))) {
          if (!query.containsKey("type") || str(owner, "type").equals(query.get("type"))) owners.add(owner);
        }
        return reply(ex, 200, owners);
      }
      case "/api/vod/kinds": {
        JsonObject kinds = new JsonObject();
        for (String id : list(query.get("owners"))) {
          if (owner(id) == null) return error(ex, 404, "No such owner: " + id);
          JsonArray ofOwner = new JsonArray();
          for (String kind : new String[] {"movies", "series"}) {
            if (catalogue().stream().anyMatch(v -> str(v, "owner").equals(id) && kind(v).equals(kind))) ofOwner.add(kind);
          }
          kinds.add(id, ofOwner);
        }
        return reply(ex, 200, kinds);
      }
      case "/api/vod/genres": {
        List<String> owners = list(query.get("owners"));
        TreeSet<String> genres = new TreeSet<>();
        for (JsonObject v : catalogue()) {
          if (owners.contains(str(v, "owner")) && v.has("genre")) genres.add(str(v, "genre"));
        }
        return reply(ex, 200, gson.toJsonTree(genres));
      }
      case "/api/vod/list": return list(ex, query);
      case "/api/pickmix": return pickMix(ex, user, body);
      default: return error(ex, 404, "Not found: " + path);
    }
  }

  /**
   * GET api/vod/list?owner=, type=, feed=, kind=movies|series, genres=a,b, offset=, limit=: the
   * legacy VOD objects (numeric id: the number in the catalogue id, type Movie or Series) in catalogue order.
   */
  private boolean list(HttpExchange ex, Map<String, String> query) throws IOException {
    String ownerId = query.get("owner");
    if (ownerId != null && owner(ownerId) == null) return error(ex, 404, "No such owner: " + ownerId);
    String type = query.get("type");
    String feed = query.get("feed");
    String kind = query.get("kind");
    List<String> genres = list(query.get("genres"));
    int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
    int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
    List<JsonObject> items = catalogue().stream()
        .filter(v -> ownerId == null || str(v, "owner").equals(ownerId))
        .filter(v -> type == null || (owner(str(v, "owner")) != null && str(owner(str(v, "owner")), "type").equals(type)))
        .filter(v -> feed == null || (v.has("feeds") && v.getAsJsonArray("feeds").contains(new JsonPrimitive(feed))))
        .filter(v -> kind == null || kind(v).equals(kind))
        .filter(v -> genres.isEmpty() || genres.contains(str(v, "genre")))
        .skip(offset).limit(limit)
        .collect(Collectors.toList());
    JsonArray reply = new JsonArray();
    for (JsonObject v : items) {
      JsonObject vod = new JsonObject();
      vod.addProperty("id", Integer.parseInt(str(v, "id").replaceAll("\\D", "")));
      vod.add("title", v.get("title"));
      vod.add("owner", v.get("owner"));
      if (v.has("poster")) vod.add("poster", v.get("poster"));
      vod.addProperty("type", kind(v).equals("series") ? "Series" : "Movie");
      reply.add(vod);
    }
    return reply(ex, 200, reply);
  }

  /**
   * POST api/pickmix {offer, stations[], pin}: with the user's PIN, keeps the picked stations of the offer
   * (at most its number, each one of its available stations) and answers the offer with them; 403 on a
   * wrong PIN, 404 for an unknown offer, 400 for a pick the offer does not allow.
   */
  private boolean pickMix(HttpExchange ex, JsonObject user, JsonObject body) throws IOException {
    JsonObject pickMix = data.getAsJsonObject("pickMix");
    String username = str(user, "username");
    JsonElement pin = user.get("parentalPin");
    if (body == null || pin == null || !pin.getAsString().equals(str(body, "pin"))) return error(ex, 403, "Wrong PIN");
    JsonObject offer = null;
    for (JsonObject o : each(pickMix.getAsJsonArray("offers"))) {
      if (o.get("of").getAsLong() == body.get("offer").getAsLong()) offer = o;
    }
    if (offer == null) return error(ex, 404, "No such offer");
    JsonArray stations = body.getAsJsonArray("stations");
    if (stations.size() > offer.get("number").getAsInt()) return error(ex, 400, "Too many stations");
    for (JsonElement s : stations) {
      if (!offer.getAsJsonArray("availablestations").contains(s)) return error(ex, 400, "Station not in the offer: " + s);
    }
    JsonObject picks = pickMix.has("picks") ? pickMix.getAsJsonObject("picks") : new JsonObject();
    JsonObject ofUser = picks.has(username) ? picks.getAsJsonObject(username) : new JsonObject();
    ofUser.add(offer.get("of").getAsString(), stations);
    picks.add(username, ofUser);
    pickMix.add("picks", picks);
    JsonObject reply = offer.deepCopy();
    reply.add("pickedstations", stations);
    return reply(ex, 200, reply);
  }

  private List<JsonObject> catalogue() {
    List<JsonObject> all = new ArrayList<>(each(data.getAsJsonArray("vods")));
    if (data.has("vodCatalog")) all.addAll(each(data.getAsJsonArray("vodCatalog")));
    return all;
  }

  private JsonObject owner(String id) {
    for (JsonObject owner : each(data.getAsJsonArray("vodOwners"))) if (str(owner, "id").equals(id)) return owner;
    return null;
  }

  private static String kind(JsonObject vod) {
    return vod.has("kind") ? str(vod, "kind") : "movies";
  }

  private static List<String> list(String csv) {
    return csv == null || csv.isEmpty() ? new ArrayList<>() : Arrays.asList(csv.split(","));
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> params = new HashMap<>();
    if (raw != null) for (String pair : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return params;
  }

  private static List<JsonObject> each(JsonArray array) {
    List<JsonObject> list = new ArrayList<>();
    array.forEach(e -> list.add(e.getAsJsonObject()));
    return list;
  }

  private static String str(JsonObject o, String key) {
    return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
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

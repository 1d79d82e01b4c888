// Stand-in for the operator's backend, TV-API part: the user's GDPR consents (the data file's
// "gdprConsents" catalogue with each consent's default; a user's own choices kept in the user's
// "consents" object), the speed-test page, the discovery pages ("tvapiPages") and the assets of a row's
// query, paged (VODs of a feed or owner, channels), each asset by id.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class TvApiHandler {
  private final JsonObject data;
  private final Gson gson = new Gson();
  private final Map<String, String> downloadTickets = new java.util.HashMap<>();   // download ticket -> asset id

  public TvApiHandler(JsonObject data) {
    this.data = data;
  }

  /** Answers the request when it is a TV-API one (true); the user is the session's (null: none). */
  public boolean handle(HttpExchange ex, String path, JsonObject user, JsonObject body) throws IOException {
    switch (path) {
      case "/tvapi/gdpr/consents":
        if (user == null) {
          JsonObject e = new JsonObject();
          e.addProperty("error", "Session expired");
          reply(ex, 401, "application/json", gson.toJson(e));
          return true;
        }
        if (body != null) {
          JsonObject choices = user.has("consents") ? user.getAsJsonObject("consents") : new JsonObject();
          for (Map.Entry<String, JsonElement> choice : body.entrySet()) {
            if (known(choice.getKey())) choices.add(choice.getKey(), choice.getValue());
          }
          user.add("consents", choices);
        }
        reply(ex, 200, "application/json", gson.toJson(consents(user)));
        return true;
      case "/speedtest":
        reply(ex, 200, "text/html", "<html><body><h1>Speed test</h1><script>var t=Date.now();"
            + "fetch('speedtest/blob').then(r=>r.arrayBuffer()).then(b=>document.body.append("
            + "Math.round(b.byteLength*8/(Date.now()-t))+' kbit/s'))</script></body></html>");
        return true;
      case "/speedtest/blob":
        reply(ex, 200, "application/octet-stream", new String(new char[1 << 20]));
        return true;
      case "/tvapi/assets": {
        Map<String, String> q = query(ex);
        JsonArray all = assets(q.getOrDefault("query", ""));
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) page.add(all.get(i));
        JsonObject reply = new JsonObject();
        reply.add("assets", page);
        if (offset + limit < all.size()) reply.addProperty("next", String.valueOf(offset + limit));
        reply(ex, 200, "application/json", gson.toJson(reply));
        return true;
      }
      case "/tvapi/members":
        if (user == null) error(ex, 401, "Session expired");
        else if (body != null) addMember(ex, user, body);
        else reply(ex, 200, "application/json", gson.toJson(members(user)));
        return true;
      default:
        if (path.startsWith("/tvapi/members/")) {
          if (user == null) {
            error(ex, 401, "Session expired");
            return true;
          }
          String[] parts = path.substring("/tvapi/members/".length()).split("/");
          JsonObject list = members(user);
          JsonObject member = null;
          for (JsonElement m : list.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(parts[0])) member = m.getAsJsonObject();
          }
          if (member == null) error(ex, 404, "No such member");
          else if (parts.length > 1 && parts[1].equals("delete")) {
            if (parts[0].equals("0")) error(ex, 400, "The account's own member can't be removed");
            else {
              list.getAsJsonArray("members").remove(member);
              reply(ex, 200, "application/json", gson.toJson(list));
            }
          } else if (!validName(body)) error(ex, 400, "A member needs a name");
          else {
            member.add("name", body.get("name"));
            reply(ex, 200, "application/json", gson.toJson(list));
          }
          return true;
        }
        if (path.startsWith("/tvapi/download/")) {
          download(ex, path.substring("/tvapi/download/".length()), user);
          return true;
        }
        if (path.startsWith("/tvapi/discovery/")) {
          JsonObject page = data.getAsJsonObject("tvapiPages").getAsJsonObject(path.substring("/tvapi/discovery/".length()));
          if (page == null) error(ex, 404, "No such page");
          else reply(ex, 200, "application/json", gson.toJson(page));
          return true;
        }
        if (path.startsWith("/tvapi/assets/")) {
          String id = path.substring("/tvapi/assets/".length());
          for (JsonElement a : assets("vod")) if (id.equals(a.getAsJsonObject().get("id").getAsString())) {
            reply(ex, 200, "application/json", gson.toJson(a));
            return true;
          }
          for (JsonElement a : assets("channel")) if (id.equals(a.getAsJsonObject().get("id").getAsString())) {
            reply(ex, 200, "application/json", gson.toJson(a));
            return true;
          }
          error(ex, 404, "No such asset");
          return true;
        }
        return false;
    }
  }

  /**
   * The assets of a row's query: "vod" (all VODs), "vod?feed=F" / "vod?owner=O" (filtered), "channel"
   * (the channel line-up in its order), as TV-API short assets.
   */
  private JsonArray assets(String query) {
    String kind = query.contains("?") ? query.substring(0, query.indexOf('?')) : query;
    Map<String, String> filter = new java.util.HashMap<>();
    if (query.contains("?")) {
      for (String pair : query.substring(query.indexOf('?') + 1).split("&")) {
        String[] kv = pair.split("=", 2);
        filter.put(kv[0], kv.length > 1 ? kv[1] : "");
      }
    }
    JsonArray out = new JsonArray();
    if (kind.equals("vod")) {
      for (JsonElement e : data.getAsJsonArray("vods")) {
        JsonObject vod = e.getAsJsonObject();
        if (filter.containsKey("feed") && !vod.getAsJsonArray("feeds").contains(new com.google.gson.JsonPrimitive(filter.get("feed")))) continue;
        if (filter.containsKey("owner") && !filter.get("owner").equals(vod.get("owner").getAsString())) continue;
        JsonObject params = new JsonObject();
        params.add("owner", vod.get("owner"));
        out.add(asset("VOD", vod.get("id").getAsString(), vod.get("title").getAsString(), vod.get("owner").getAsString(), params));
      }
    } else if (kind.equals("channel")) {
      int lcn = 1;
      for (JsonElement e : data.getAsJsonArray("channels")) {
        JsonObject channel = e.getAsJsonObject();
        JsonObject params = new JsonObject();
        params.addProperty("lcn", lcn++);
        out.add(asset("CHANNEL", channel.get("id").getAsString(), channel.get("name").getAsString(), null, params));
      }
    }
    return out;
  }

  /**
   * Downloads of a VOD the user may watch: "{id}?bitrate=B" answers the URL of the file at that
   * bitrate with a ticket (the downloader sends no session), "{id}/file?bitrate=B&ticket=T" is the file (B/100 bytes: ten seconds at B/1000 per second).
   */
  private void download(HttpExchange ex, String rest, JsonObject user) throws IOException {
    String ticket = query(ex).get("ticket");
    if (rest.endsWith("/file") && ticket != null && rest.equals(downloadTickets.get(ticket) + "/file")) user = new JsonObject();
    if (user == null) {
      error(ex, 401, "Session expired");
      return;
    }
    String id = rest.endsWith("/file") ? rest.substring(0, rest.length() - "/file".length()) : rest;
    JsonObject vod = null;
    for (JsonElement a : assets("vod")) if (a.getAsJsonObject().get("id").getAsString().equals(id)) vod = a.getAsJsonObject();
    int bitrate = Integer.parseInt(query(ex).getOrDefault("bitrate", "0"));
    if (vod == null) error(ex, 404, "No such asset");
    else if (bitrate <= 0) error(ex, 400, "No bitrate");
    else if (rest.endsWith("/file")) {
      byte[] bytes = new byte[bitrate / 100];
      for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + id.hashCode());
      ex.getResponseHeaders().add("Content-Type", "video/mp4");
      ex.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = ex.getResponseBody()) {
        for (int i = 0; i < 10; i++) {   // streamed over about a second, as a real download takes its time
          out.write(bytes, i * bytes.length / 10, (i + 1) * bytes.length / 10 - i * bytes.length / 10);
          out.flush();
          sleep(100);
        }
      }
    } else {
      JsonObject reply = new JsonObject();
      String base = "http://" + ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort() + "/";
      String newTicket = java.util.UUID.randomUUID().toString();
      downloadTickets.put(newTicket, id);
      reply.addProperty("url", base + "tvapi/download/" + id + "/file?bitrate=" + bitrate + "&ticket=" + newTicket);
      reply.add("title", vod.get("title"));
      reply(ex, 200, "application/json", gson.toJson(reply));
    }
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** The user's members (the account's own first, id "0") and how many the account may have. */
  private JsonObject members(JsonObject user) {
    if (!user.has("members")) {
      JsonArray list = new JsonArray();
      JsonObject own = new JsonObject();
      own.addProperty("id", "0");
      own.add("name", user.get("username"));
      list.add(own);
      user.add("members", list);
    }
    JsonObject out = new JsonObject();
    out.add("members", user.get("members"));
    out.add("max", data.get("maxMembers"));
    return out;
  }

  private void addMember(HttpExchange ex, JsonObject user, JsonObject body) throws IOException {
    JsonObject list = members(user);
    JsonArray members = list.getAsJsonArray("members");
    if (!validName(body)) {
      error(ex, 400, "A member needs a name");
      return;
    }
    if (members.size() >= data.get("maxMembers").getAsInt()) {
      error(ex, 409, "The account has all the members it may have");
      return;
    }
    int id = 0;
    for (JsonElement m : members) id = Math.max(id, m.getAsJsonObject().get("id").getAsInt());
    JsonObject member = new JsonObject();
    member.addProperty("id", String.valueOf(id + 1));
    member.add("name", body.get("name"));
    members.add(member);
    reply(ex, 200, "application/json", gson.toJson(list));
  }

  private static boolean validName(JsonObject body) {
    return body != null && body.has("name") && !body.get("name").getAsString().trim().isEmpty();
  }

  private static JsonObject asset(String type, String id, String title, String label, JsonObject params) {
    JsonObject a = new JsonObject();
    a.addProperty("type", type);
    a.addProperty("id", id);
    a.addProperty("title", title);
    if (label != null) a.addProperty("label", label);
    a.add("images", new JsonArray());
    a.add("overlays", new JsonArray());
    a.add("params", params);
    return a;
  }

  static Map<String, String> query(HttpExchange ex) {
    Map<String, String> out = new java.util.HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw == null) return out;
    for (String pair : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      out.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
          kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return out;
  }

  private void error(HttpExchange ex, int code, String message) throws IOException {
    JsonObject e = new JsonObject();
    e.addProperty("error", message);
    reply(ex, code, "application/json", gson.toJson(e));
  }

  private boolean known(String id) {
    for (JsonElement c : data.getAsJsonArray("gdprConsents")) {
      if (c.getAsJsonObject().get("id").getAsString().equals(id)) return true;
    }
    return false;
  }

  /** The catalogue with the user's choice, else the default, as "accepted". */
  private JsonArray consents(JsonObject user) {
    JsonObject choices = user.has("consents") ? user.getAsJsonObject("consents") : new JsonObject();
    JsonArray out = new JsonArray();
    for (JsonElement c : data.getAsJsonArray("gdprConsents")) {
      JsonObject consent = c.getAsJsonObject().deepCopy();
      String id = consent.get("id").getAsString();
      consent.add("accepted", choices.has(id) ? choices.get(id) : consent.remove("default"));
      consent.remove("default");
      out.add(consent);
    }
    return out;
  }

  private void reply(HttpExchange ex, int code, String type, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", type);
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}

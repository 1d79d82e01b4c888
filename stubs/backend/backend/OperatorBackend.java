// Stand-in for the operator's backend (login, devices, free registration, error reports; the home screen's
// config and sections in HomeHandler; the OpenX ad server's delivery in openx.OpenXAdServer):
// a small HTTP server (JDK HttpServer + Gson) over an in-memory store loaded from a JSON data file.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Handles every request under "/" in one synchronized method. A POST body is parsed first; an
 * "/api/errors" body is stored as an array and answered at once. The TV-API, shorts, live-TV, VOD,
 * recordings and channels handlers then get the request in that order, then the fixed paths, and
 * last the home sections, with 404 when none answers. Sessions map a secret to a device object in
 * a user's "devices" array, and userOf finds the user holding an equal device. Login and replace
 * issue secrets through success, and a 409 ticket lets a client swap out a device of the same
 * type. start sets server and player, so baseUrl needs it first.
 */
public class OperatorBackend {
  /** The store: the data file's object; users[] with username, password, devices[]. */
  public final JsonObject data;
  public final List<JsonArray> errorReports = new ArrayList<>();
  private final Map<String, JsonObject> sessions = new HashMap<>();   // secret -> device
  private final Map<String, Object[]> tickets = new HashMap<>();      // pending logins: ticket -> {user, device}
  private HttpServer server;
  private final Gson gson = new Gson();
  private final HomeHandler home;
  private final TvApiHandler tvApi;
  private final ShortsHandler shorts;
  private final GuideHandler guide;
  private final LiveTvHandler liveTv;
  private final VodHandler vod;
  private final RecordingsHandler recordings;
  private final ChannelsHandler channels;
  public final openx.OpenXAdServer openX;
  public PlayerHandler player;

  public OperatorBackend(Reader dataFile) {
    data = JsonParser.parseReader(dataFile).getAsJsonObject();
    home = new HomeHandler(data);
    tvApi = new TvApiHandler(data);
    shorts = new ShortsHandler(data);
    guide = new GuideHandler(data);
    liveTv = new LiveTvHandler(data, guide.startedAt);
    vod = new VodHandler(data);
    recordings = new RecordingsHandler(data, guide);
    channels = new ChannelsHandler(data);
    openX = new openx.OpenXAdServer(data.getAsJsonObject("openx"));
    for (JsonObject user : users()) {
      for (JsonObject device : each(user.getAsJsonArray("devices"))) {
        if (device.has("secret")) sessions.put(device.get("secret").getAsString(), device);
      }
    }
  }

  /** Starts on 127.0.0.1 and a free port; returns the base URL ("http://127.0.0.1:port/"). */
  public synchronized String start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.createContext("/www/delivery/", openX);
    server.createContext("/player/", player = new PlayerHandler(data));
    server.start();
    return baseUrl();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String secret = ex.getRequestHeaders().getFirst("X-Secret");
    JsonObject body = null;
    if ("POST".equals(ex.getRequestMethod())) {
      String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      if (path.equals("/api/errors")) {
        errorReports.add(JsonParser.parseString(text).getAsJsonArray());
        reply(ex, 200, gson.toJsonTree("received"));
        return;
      }
      body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }
    if (tvApi.handle(ex, path, userOf(secret), body)) return;
    if (shorts.handle(ex, path)) return;
    if (liveTv.handle(ex, path, userOf(secret))) return;
    if (vod.handle(ex, path, userOf(secret), body)) return;
    Object[] recs = recordings.handle(path, userOf(secret), body);
    if (recs != null) { reply(ex, (Integer) recs[0], (com.google.gson.JsonElement) recs[1]); return; }
    if (channels.handle(ex, userOf(secret))) return;
    switch (path) {
      case "/api/config": {
        JsonObject config = new JsonObject();
        config.add("loginTypes", data.get("loginTypes"));
        config.add("freeRegistration", data.get("freeRegistration"));
        config.add("reportIntervalSeconds", data.get("reportIntervalSeconds"));
        config.add("usabillaFormId", data.get("usabillaFormId"));
        home.addConfig(config);
        reply(ex, 200, config);
        return;
      }
      case "/api/login": login(ex, body); return;
      case "/api/login/replace": replace(ex, body); return;
      case "/api/free-registration": {
        JsonObject offer = new JsonObject();
        offer.add("enabled", data.get("freeRegistration"));
        offer.addProperty("url", baseUrl() + "register");
        reply(ex, 200, offer);
        return;
      }
      case "/register": if (body != null) freeRegistration(ex); else page(ex); return;
      case "/api/devices": {
        JsonObject user = userOf(secret);
        if (user == null) error(ex, 401, "Session expired"); else reply(ex, 200, user.get("devices"));
        return;
      }
      case "/api/session": {
        JsonObject user = userOf(secret);
        if (user == null) error(ex, 401, "Session expired"); else reply(ex, 200, user.get("username"));
        return;
      }
      case "/api/epg": case "/api/epg/programs": {
        JsonObject user = userOf(secret);
        if (user == null && path.equals("/api/epg")) error(ex, 401, "Session expired");
        else reply(ex, 200, guide.handle(ex.getRequestURI(), user));
        return;
      }
      default:
        JsonArray items = home.section(ex.getRequestURI(), userOf(secret));
        if (items != null) reply(ex, 200, items); else error(ex, 404, "Not found: " + path);
    }
  }

  private void login(HttpExchange ex, JsonObject body) throws IOException {
    String type = str(body, "type");
    JsonObject user = find(str(body, "username"));
    if (user == null || !user.get("password").getAsString().equals(str(body, "password"))
        || !type.equals(user.has("type") ? user.get("type").getAsString() : "norvator")) {
      error(ex, 401, "Wrong username or password");
      return;
    }
    JsonObject device = new JsonObject();
    device.addProperty("id", str(body, "deviceId"));
    device.addProperty("name", str(body, "deviceName"));
    device.addProperty("type", body.has("deviceType") ? str(body, "deviceType") : "mobile");
    JsonArray devices = user.getAsJsonArray("devices");
    for (JsonObject known : each(devices)) {
      if (known.get("id").getAsString().equals(str(body, "deviceId"))) {
        success(ex, user, known);
        return;
      }
    }
    // the limit is per device type ("maxDevices": {"mobile": 2}); a type it does not name has none
    String kind = device.get("type").getAsString();
    JsonArray sameKind = new JsonArray();
    for (JsonObject known : each(devices)) if (kind.equals(known.get("type").getAsString())) sameKind.add(known);
    JsonObject limits = data.getAsJsonObject("maxDevices");
    if (limits.has(kind) && sameKind.size() >= limits.get(kind).getAsInt()) {
      String ticket = UUID.randomUUID().toString();
      tickets.put(ticket, new Object[] {user, device});
      JsonObject tooMany = new JsonObject();
      tooMany.addProperty("error", "Too many devices");
      tooMany.addProperty("ticket", ticket);
      tooMany.add("devices", sameKind);   // the ones a new device of its type may replace
      reply(ex, 409, tooMany);
      return;
    }
    devices.add(device);
    success(ex, user, device);
  }

  private void replace(HttpExchange ex, JsonObject body) throws IOException {
    Object[] pending = tickets.remove(str(body, "ticket"));
    if (pending == null) {
      error(ex, 401, "Login expired");
      return;
    }
    JsonObject user = (JsonObject) pending[0];
    JsonArray devices = user.getAsJsonArray("devices");
    for (JsonObject known : each(devices)) {
      if (known.get("id").getAsString().equals(str(body, "removeDeviceId")) && known.get("type").equals(((JsonObject) pending[1]).get("type"))) {
        devices.remove(known);
        if (known.has("secret")) sessions.remove(known.get("secret").getAsString());
        devices.add((JsonObject) pending[1]);
        success(ex, user, (JsonObject) pending[1]);
        return;
      }
    }
    error(ex, 404, "No such device");
  }

  /** The registration page: its form opens a free account and hands id and secret to the app. */
  private void page(HttpExchange ex) throws IOException {
    byte[] html = ("<html><body><form onsubmit=\"event.preventDefault();fetch('register',{method:'POST',body:'{}'})"
        + ".then(r=>r.json()).then(a=>Android.postMessage(JSON.stringify(a)))\"><button>Register</button></form></body></html>")
        .getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(200, html.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(html);
    }
  }

  private void freeRegistration(HttpExchange ex) throws IOException {
    JsonObject user = new JsonObject();
    user.addProperty("username", "free-" + UUID.randomUUID().toString().substring(0, 8));
    user.addProperty("password", UUID.randomUUID().toString());
    user.addProperty("type", "free");
    user.add("devices", new JsonArray());
    data.getAsJsonArray("users").add(user);
    JsonObject reply = new JsonObject();
    reply.add("id", user.get("username"));
    reply.add("secret", user.get("password"));
    reply(ex, 200, reply);
  }

  private void success(HttpExchange ex, JsonObject user, JsonObject device) throws IOException {
    String secret = UUID.randomUUID().toString();
    if (device.has("secret")) sessions.remove(device.get("secret").getAsString());
    device.addProperty("secret", secret);
    device.addProperty("lastActivity", System.currentTimeMillis());
    sessions.put(secret, device);
    JsonObject ok = new JsonObject();
    ok.addProperty("secret", secret);
    ok.add("username", user.get("username"));
    reply(ex, 200, ok);
  }

  private JsonObject userOf(String secret) {
    JsonObject device = secret == null ? null : sessions.get(secret);
    for (JsonObject user : users()) if (device != null && user.getAsJsonArray("devices").contains(device)) return user;
    return null;
  }

  private JsonObject find(String username) {
    for (JsonObject user : users()) if (user.get("username").getAsString().equals(username)) return user;
    return null;
  }

  private List<JsonObject> users() {
    return each(data.getAsJsonArray("users"));
  }

  private static List<JsonObject> each(JsonArray array) {
    List<JsonObject> list = new ArrayList<>();
    array.forEach(e -> list.add(e.getAsJsonObject()));
    return list;
  }

  private static String str(JsonObject o, String key) {
    return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
  }

  private void error(HttpExchange ex, int code, String message) throws IOException {
    JsonObject e = new JsonObject();
    e.addProperty("error", message);
    reply(ex, code, e);
  }

  private void reply(HttpExchange ex, int code, com.google.gson.JsonElement json) throws IOException {
    byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json");
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Runs the backend alone: java backend.OperatorBackend data.json */
  public static void main(String[] args) throws Exception {
    OperatorBackend backend = new OperatorBackend(Files.newBufferedReader(Paths.get(args[0])));
    System.out.println("backend on " + backend.start());
  }
}

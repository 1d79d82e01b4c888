// Stand-in for the operator's backend, recordings part: the user's network recordings (nPVR) and series,
// the local recorder of the user's set-top box (LPVR, relayed by the backend as the app's LPVR replies
// expect), and the check of the user's parental PIN. Computed from the data file: users[].recordings
// (programme ids), users[].seriesRecordings (series ids of "recordingSeries"), users[].pvrMinutes (the
// user's nPVR space; none: no PVR), users[].box (the set-top box: online, capacityMinutes, recordings,
// watched, recurring), users[].parentalPin; programmes carry "seriesId" and "genre".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class RecordingsHandler {
  private static final long MINUTE = 60_000L;
  private final JsonObject data;
  private final GuideHandler guide;

  public RecordingsHandler(JsonObject data, GuideHandler guide) {
    this.data = data;
    this.guide = guide;
  }

  /**
   * GET api/npvr/recordings, api/npvr/programs (the recorded programmes as the guide gives them); POST api/npvr/record, api/npvr/cancel {stationId, startTime};
   * POST api/npvr/series/unschedule {id, deleteRecordings}; GET api/lpvr/recordings, api/lpvr/recurring,
   * api/lpvr/storage; POST api/parental/pin {pin}. Null: not a recordings path. Without a session: 401.
   */
  public Object[] handle(String path, JsonObject user, JsonObject body) {
    if (!path.startsWith("/api/npvr/") && !path.startsWith("/api/lpvr/") && !path.equals("/api/parental/pin")) return null;
    if (user == null) return error(401, "Session expired");
    switch (path) {
      case "/api/npvr/recordings": return ok(container(user));
      case "/api/npvr/programs": {
        JsonArray out = new JsonArray();
        for (JsonObject p : recorded(user)) {
          JsonObject program = new JsonObject();
          program.addProperty("locId", guide.stationOf(p.get("channelId").getAsString()) + "," + start(p) / 1000 + "," + end(p) / 1000);
          program.add("title", p.get("title"));
          if (p.has("seriesId")) program.add("seriesId", p.get("seriesId"));
          JsonArray genres = new JsonArray();
          if (p.has("genre")) genres.add(p.get("genre"));
          program.add("genres", genres);
          out.add(program);
        }
        return ok(out);
      }
      case "/api/npvr/record": case "/api/npvr/cancel": {
        JsonObject program = programAt(body.get("stationId").getAsLong(), body.get("startTime").getAsLong());
        if (program == null) return error(404, "No such programme");
        JsonArray own = list(user, "recordings");
        JsonPrimitive id = program.get("id").getAsJsonPrimitive();
        if (path.endsWith("cancel")) {
          own.remove(id);
        } else if (!own.contains(id)) {
          if (!user.has("pvrMinutes")) return error(403, "No recorder");
          if (used(user) + duration(program) > user.get("pvrMinutes").getAsLong() * 60) return error(409, "Not enough space");
          own.add(id);
        }
        return ok(container(user));
      }
      case "/api/npvr/series/unschedule": {
        int series = body.get("id").getAsInt();
        list(user, "seriesRecordings").remove(new JsonPrimitive(series));
        if (body.has("deleteRecordings") && body.get("deleteRecordings").getAsBoolean()) {
          for (JsonObject p : recorded(user)) {
            if (p.has("seriesId") && p.get("seriesId").getAsInt() == series) list(user, "recordings").remove(p.get("id"));
          }
        }
        return ok(container(user));
      }
      case "/api/parental/pin": {
        JsonObject reply = new JsonObject();
        reply.addProperty("valid", user.has("parentalPin") && body != null && body.has("pin")
            && user.get("parentalPin").getAsString().equals(body.get("pin").getAsString()));
        return ok(reply);
      }
      default: return lpvr(path, user);
    }
  }

  /** The box's replies; an offline box (or none) answers as the box relay does: the text "timeout". */
  private Object[] lpvr(String path, JsonObject user) {
    JsonObject box = user.has("box") ? user.getAsJsonObject("box") : null;
    if (box == null || !box.get("online").getAsBoolean()) return ok(new JsonPrimitive("timeout"));
    JsonObject reply = new JsonObject();
    reply.addProperty("success", true);
    switch (path) {
      case "/api/lpvr/recordings": {
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject p : programs(list(box, "recordings"))) {
          if (start(p) > now) continue;
          JsonObject r = new JsonObject();
          r.add("id", p.get("id"));
          r.add("title", p.get("title"));
          r.addProperty("channelTitle", channelName(p));
          r.addProperty("startTime", start(p));
          r.addProperty("endTime", end(p));
          r.addProperty("isWatched", list(box, "watched").contains(p.get("id")));
          r.addProperty("thumb", "thumbs/" + p.get("id").getAsString() + ".jpg");
          out.add(r);
        }
        reply.add("recordings", out);
        return ok(reply);
      }
      case "/api/lpvr/recurring": {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(box, "recurring")) {
          JsonObject rule = e.getAsJsonObject();
          JsonObject p = program(rule.get("program").getAsString());
          JsonObject r = new JsonObject();
          r.addProperty("channelTitle", channelName(p));
          r.addProperty("initialTime", start(p));
          r.addProperty("duration", end(p) - start(p));
          r.add("interval", rule.get("interval"));
          out.add(r);
        }
        reply.add("recurringRecordings", out);
        return ok(reply);
      }
      case "/api/lpvr/storage": {
        long used = 0;
        for (JsonObject p : programs(list(box, "recordings"))) used += duration(p);
        reply.addProperty("total", box.get("capacityMinutes").getAsLong() * 60);
        reply.addProperty("used", used);
        return ok(reply);
      }
      default: return error(404, "Not found: " + path);
    }
  }

  /** The app's RecordingsContainer: stationIntervals (station, start/end ms, series), series, limits in seconds. */
  private JsonObject container(JsonObject user) {
    JsonObject c = new JsonObject();
    c.addProperty("overlapLimit", 2);
    c.addProperty("expirationTime", 30);
    c.addProperty("durationLimit", user.has("pvrMinutes") ? user.get("pvrMinutes").getAsLong() * 60 : 0);
    JsonArray intervals = new JsonArray();
    for (JsonObject p : recorded(user)) {
      JsonObject r = new JsonObject();
      r.addProperty("stationId", guide.stationOf(p.get("channelId").getAsString()));
      r.addProperty("startTime", start(p));
      r.addProperty("endTime", end(p));
      r.addProperty("flag", 0);
      r.addProperty("s", p.has("seriesId") ? p.get("seriesId").getAsInt() : -1);
      intervals.add(r);
    }
    c.add("stationIntervals", intervals);
    JsonArray series = new JsonArray();
    for (JsonElement s : data.getAsJsonArray("recordingSeries")) {
      JsonObject one = s.getAsJsonObject();
      if (!list(user, "seriesRecordings").contains(one.get("id"))) continue;
      JsonObject out = new JsonObject();
      out.add("i", one.get("id"));
      out.add("t", one.get("title"));
      out.addProperty("c", one.has("cover") ? one.get("cover").getAsString() : "");
      series.add(out);
    }
    c.add("series", series);
    c.addProperty("npvrGen", intervals.size() + series.size());
    return c;
  }

  private List<JsonObject> recorded(JsonObject user) {
    return programs(list(user, "recordings"));
  }

  private long used(JsonObject user) {
    long used = 0;
    for (JsonObject p : recorded(user)) used += duration(p);
    return used;
  }

  private JsonObject programAt(long station, long startTime) {
    for (JsonElement e : data.getAsJsonArray("programs")) {
      JsonObject p = e.getAsJsonObject();
      if (guide.stationOf(p.get("channelId").getAsString()) == station && start(p) == startTime) return p;
    }
    return null;
  }

  private List<JsonObject> programs(JsonArray ids) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement id : ids) {
      JsonObject p = program(id.getAsString());
      if (p != null) out.add(p);
    }
    return out;
  }

  private JsonObject program(String id) {
    for (JsonElement e : data.getAsJsonArray("programs")) {
      if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
    }
    return null;
  }

  private String channelName(JsonObject program) {
    for (JsonElement e : data.getAsJsonArray("channels")) {
      JsonObject c = e.getAsJsonObject();
      if (c.get("id").getAsString().equals(program.get("channelId").getAsString())) return c.get("name").getAsString();
    }
    return "";
  }

  /** Start and end in ms, whole seconds, as the guide's locIds give them to the app. */
  private long start(JsonObject p) {
    return (guide.startedAt + p.get("start").getAsLong() * MINUTE) / 1000 * 1000;
  }

  private long end(JsonObject p) {
    return (guide.startedAt + p.get("end").getAsLong() * MINUTE) / 1000 * 1000;
  }

  private long duration(JsonObject p) {
    return (end(p) - start(p)) / 1000;
  }

  private static JsonArray list(JsonObject owner, String key) {
    if (!owner.has(key)) owner.add(key, new JsonArray());
    return owner.getAsJsonArray(key);
  }

  private static Object[] ok(JsonElement json) {
    return new Object[] {200, json};
  }

  private static Object[] error(int code, String message) {
    JsonObject e = new JsonObject();
    e.addProperty("error", message);
    return new Object[] {code, e};
  }
}

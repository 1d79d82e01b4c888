// Stand-in for the operator's backend, TV-API part: the user's GDPR consents (the data file's
// "gdprConsents" catalogue with each consent's default; a user's own choices kept in the user's
// "consents" object) and the speed-test page.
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
      default:
        return false;
    }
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

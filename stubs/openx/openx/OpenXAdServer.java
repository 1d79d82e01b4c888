// Stand-in for the OpenX ad server's delivery API (www/delivery/avw.php: the banner image of a zone).
// It serves the banners of the data file's "openx" object: banners[] with id, zones[], an optional
// "source" (the targeting the app sends, e.g. a channel), color, width and height; the image is a PNG
// of that size and color. A zone with no banner for the request gets 204 (no ad). Requests are kept.
package openx;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class OpenXAdServer implements HttpHandler {
  private final JsonObject openx;
  public final List<String> requests = new ArrayList<>();

  public OpenXAdServer(JsonObject openx) {
    this.openx = openx;
  }

  @Override
  public synchronized void handle(HttpExchange ex) throws IOException {
    String query = ex.getRequestURI().getRawQuery();
    requests.add(ex.getRequestURI().getPath() + "?" + query);
    Map<String, String> params = new HashMap<>();
    if (query != null) for (String pair : query.split("&")) {
      String[] kv = pair.split("=", 2);
      params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    JsonObject banner = ex.getRequestURI().getPath().endsWith("/avw.php") ? banner(params) : null;
    if (banner == null) {
      ex.sendResponseHeaders(204, -1);
      ex.close();
      return;
    }
    BufferedImage image = new BufferedImage(banner.get("width").getAsInt(), banner.get("height").getAsInt(), BufferedImage.TYPE_INT_RGB);
    Color color = Color.decode(banner.get("color").getAsString());
    for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    ex.getResponseHeaders().add("Content-Type", "image/png");
    ex.sendResponseHeaders(200, png.size());
    try (OutputStream out = ex.getResponseBody()) {
      png.writeTo(out);
    }
  }

  /** The first banner linked to the zone whose targeting (if any) is the request's source. */
  private JsonObject banner(Map<String, String> params) {
    for (JsonElement e : openx.getAsJsonArray("banners")) {
      JsonObject banner = e.getAsJsonObject();
      boolean inZone = banner.getAsJsonArray("zones").contains(new JsonPrimitive(Integer.parseInt(params.getOrDefault("zoneid", "0"))));
      boolean targeted = !banner.has("source") || banner.get("source").getAsString().equals(params.get("source"));
      if (inZone && targeted) return banner;
    }
    return null;
  }
}

/*
 * Stand-in (stubs/) for the wallpaper web API (api.wallpaper-service.example) and its image host
 * (cdn.imagehost.example), which can't be had here. One small HTTP server on 127.0.0.1 answers
 * both from stubs/data/stubserver/data.json; the JVM's standard proxy setting points the app's
 * requests at it, and the request's host tells the two apart.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WallpaperServer {
    private static final int PAGE = 20;
    /** Days of each popular filter, in the order of R.array.filter_values; 0 is all time. */
    private static final int[] FILTER_DAYS = {1, 7, 30, 0};
    private static final Pattern IMAGE = Pattern.compile("/i/([^/]+)/([wh])-(\\d+)");

    private final Gson gson = new Gson();
    private final JsonArray wallpapers;
    private final JsonArray categories;
    private final HttpServer server;

    private WallpaperServer() throws IOException {
        JsonObject data = gson.fromJson(new InputStreamReader(
                WallpaperServer.class.getResourceAsStream("/stubserver/data.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        wallpapers = data.getAsJsonArray("wallpapers");
        categories = data.getAsJsonArray("categories");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on a free loopback port and makes it the JVM's HTTP proxy. */
    public static WallpaperServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        WallpaperServer stub = new WallpaperServer();
        stub.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String[] path = uri.getRawPath().substring(1).split("/");
            if (host.equals("cdn.imagehost.example")) {
                image(exchange, uri.getRawPath());
            } else if (host.equals("api.wallpaper-service.example")) {
                api(exchange, path);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 404, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String[] path) throws IOException {
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject w) -> text(w, "PublishDate")).reversed();
        JsonElement answer;
        switch (path[0] + "/" + path.length) {
            case "latest/2":
                answer = page(w -> true, newest, path[1]);
                break;
            case "popular/3": {
                int days = FILTER_DAYS[Integer.parseInt(path[1])];
                LocalDateTime from = LocalDateTime.parse(text(Collections.min(matching(w -> true), newest),
                        "PublishDate")).minusDays(days);
                answer = page(w -> days == 0 || !LocalDateTime.parse(text(w, "PublishDate")).isBefore(from),
                        Comparator.comparing((JsonObject w) -> Integer.parseInt(text(w, "Hits"))).reversed(), path[2]);
                break;
            }
            case "search/3": {
                String term = URLDecoder.decode(path[1].replace("+", "%2B"), StandardCharsets.UTF_8)
                        .toLowerCase(Locale.ROOT);
                answer = page(w -> (text(w, "Title") + "," + text(w, "Tags")).toLowerCase(Locale.ROOT).contains(term),
                        newest, path[2]);
                break;
            }
            case "wallpapers/3":
                answer = page(w -> text(w, "CategoryId").equals(path[1]), newest, path[2]);
                break;
            case "categories/2":
                answer = categories(path[1]);
                break;
            case "hit/2":
                answer = hit(path[1]);
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static String text(JsonObject object, String name) {
        return object.get(name).getAsString();
    }

    private List<JsonObject> matching(Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : wallpapers) {
            if (filter.test(element.getAsJsonObject())) {
                result.add(element.getAsJsonObject());
            }
        }
        return result;
    }

    private JsonArray page(Predicate<JsonObject> filter, Comparator<JsonObject> order, String offset) {
        List<JsonObject> all = matching(filter);
        all.sort(order);
        JsonArray result = new JsonArray();
        for (int i = Integer.parseInt(offset); i < all.size() && result.size() < PAGE; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    private JsonArray categories(String language) {
        JsonArray result = new JsonArray();
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            JsonObject names = category.getAsJsonObject("Names");
            JsonObject row = new JsonObject();
            row.addProperty("Id", text(category, "Id"));
            row.addProperty("Icon", text(category, "Icon"));
            row.addProperty("Name", text(names, names.has(language) ? language : "en"));
            row.addProperty("Size", String.valueOf(
                    matching(w -> text(w, "CategoryId").equals(text(category, "Id"))).size()));
            result.add(row);
        }
        return result;
    }

    private synchronized JsonObject hit(String id) {
        JsonObject result = new JsonObject();
        result.addProperty("success", false);
        for (JsonElement element : wallpapers) {
            JsonObject wallpaper = element.getAsJsonObject();
            if (text(wallpaper, "Id").equals(id)) {
                wallpaper.addProperty("Hits", String.valueOf(Integer.parseInt(text(wallpaper, "Hits")) + 1));
                result.addProperty("success", true);
            }
        }
        return result;
    }

    /** Hits counted so far for a wallpaper, as the API holds them. */
    public synchronized int hits(String id) {
        return Integer.parseInt(text(matching(w -> text(w, "Id").equals(id)).get(0), "Hits"));
    }

    /** A JPEG of one colour derived from the id, at the asked width or height and the picture's Ratio. */
    private void image(HttpExchange exchange, String path) throws IOException {
        Matcher matcher = IMAGE.matcher(path);
        if (!matcher.matches()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String id = matcher.group(1);
        float ratio = 1f;
        for (JsonElement element : wallpapers) {
            if (text(element.getAsJsonObject(), "PictureId").equals(id)) {
                ratio = element.getAsJsonObject().get("Ratio").getAsFloat();
            }
        }
        int size = Integer.parseInt(matcher.group(3));
        boolean byWidth = matcher.group(2).equals("w");
        int width = Math.max(1, byWidth ? size : Math.round(size / ratio));
        int height = Math.max(1, byWidth ? Math.round(size * ratio) : size);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(Color.getHSBColor((id.hashCode() * 37 & 0xff) / 255f, 0.6f, 0.8f));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        byte[] body = jpeg.toByteArray();

        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only an open-ended range such as bytes=100- gets a 206 here; any other Range header gets
        // the whole image with 200, though HTTP also allows closed ranges like bytes=0-99 and
        // suffix ranges like bytes=-500.
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Math.min(body.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            byte[] rest = new byte[body.length - from];
            System.arraycopy(body, from, rest, 0, rest.length);
            send(exchange, 206, "image/jpeg", rest);
        } else {
            send(exchange, 200, "image/jpeg", body);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

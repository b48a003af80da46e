// Stand-in for the app's REST backend (the *.example hosts named in the code, a server that
// can't be had here). It serves, under /rest/, the JSON that the app's Feed and Campi read, from
// backend.json beside this file, records votes in memory, and serves one plain placeholder PNG
// for every image URL. The app reaches it through the JVM's http.proxyHost/http.proxyPort
// settings, which start() points at it; the request path stays /rest/....
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
    public static final String DATA = "stubs/backend/standin/backend.json";
    private static final byte[] IMAGE = read("src/main/res/drawable/placeholder.png");

    private final HttpServer server;
    private final JsonObject data;
    /** Requests seen, as "METHOD path" or "METHOD path body". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Paths under /rest/ whose requests are dropped unanswered, as a lost connection. */
    public final Set<String> dropped = ConcurrentHashMap.newKeySet();
    /** Paths under /rest/ answered with an HTTP 500 error and no JSON. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private Backend(int port) throws IOException {
        data = new Gson().fromJson(new String(read(DATA), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free loopback port and points the JVM's HTTP proxy setting at it. */
    public static Backend start() throws IOException {
        Backend backend = new Backend(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on 127.0.0.1:" + backend.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", IMAGE);
            return;
        }
        String endpoint = path.startsWith("/rest/") ? path.substring("/rest/".length()) : path;
        if (dropped.contains(endpoint.split("/")[0])) {
            exchange.close();
            return;
        }
        if (failing.contains(endpoint.split("/")[0])) {
            send(exchange, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = answer(exchange.getRequestMethod(), endpoint, form(body));
        if (answer == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject answer(String method, String endpoint, Map<String, String> form) {
        JsonObject banners = data.getAsJsonObject("banners");
        if (method.equals("POST")) {
            return endpoint.equals("vota_birra") ? vote(form) : null;
        }
        String[] parts = endpoint.split("/");
        switch (parts[0]) {
            case "pubs_v2":
                return feed("pubs", data.get("pubs"), banners.get("pubs"));
            case "birre":
                if (parts.length == 1) {
                    return feed("birre", beers(), banners.get("birre"));
                }
                return parts.length == 7 ? feed("birre", search(parts), banners.get("birre")) : null;
            case "partners":
            case "eventi":
            case "food":
            case "beacons":
                return parts.length == 1 ? feed(parts[0], data.get(parts[0]), banners.get(parts[0])) : null;
            case "banners":
                return feed("banners", banners.get("home"), null);
            case "tipologie":
                JsonObject campi = new JsonObject();
                campi.add("tipologie", distinct("tipoDiBirra"));
                campi.add("origine", distinct("origine"));
                campi.add("fermetazione", distinct("fermentazione"));
                return campi;
            case "topbirre":
                List<JsonObject> ranked = new ArrayList<>();
                beers().forEach(beer -> ranked.add(beer.getAsJsonObject()));
                ranked.sort((a, b) -> Double.compare(average(b), average(a)));
                JsonArray top = new JsonArray();
                ranked.stream().limit(10).forEach(top::add);
                return feed("birre", top, banners.get("birre"));
            default:
                return null;
        }
    }

    private static JsonObject feed(String key, JsonElement list, JsonElement banners) {
        JsonObject feed = new JsonObject();
        feed.add(key, list);
        if (banners != null) {
            feed.add("banners", banners);
        }
        return feed;
    }

    /** The beers with their current average vote as "mediaVoti" (empty with no votes). */
    private JsonArray beers() {
        JsonArray beers = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("birre")) {
            JsonObject beer = element.getAsJsonObject().deepCopy();
            JsonArray votes = beer.getAsJsonArray("voti");
            beer.addProperty("mediaVoti", votes.size() == 0 ? "" : String.format(Locale.ROOT, "%.1f", average(beer)));
            beers.add(beer);
        }
        return beers;
    }

    private static double average(JsonObject beer) {
        double sum = 0;
        JsonArray votes = beer.getAsJsonArray("voti");
        for (JsonElement vote : votes) {
            sum += vote.getAsDouble();
        }
        return votes.size() == 0 ? 0 : sum / votes.size();
    }

    /** birre/{fermentazione}/{grado_abv}/{origine}/{tipo}/{nome}/%20: a single space leaves a field out. */
    private JsonArray search(String[] parts) {
        String fermentazione = decode(parts[1]), grado = decode(parts[2]), origine = decode(parts[3]);
        String tipo = decode(parts[4]), nome = decode(parts[5]).toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : beers()) {
            JsonObject beer = element.getAsJsonObject();
            if ((fermentazione.isBlank() || fermentazione.equalsIgnoreCase(beer.get("fermentazione").getAsString()))
                    && (grado.isBlank() || sameNumber(grado, beer.get("gradoAbv").getAsString()))
                    && (origine.isBlank() || origine.equalsIgnoreCase(beer.get("origine").getAsString()))
                    && (tipo.isBlank() || tipo.equalsIgnoreCase(beer.get("tipoDiBirra").getAsString()))
                    && (nome.isBlank() || beer.get("title").getAsString().toLowerCase(Locale.ROOT).contains(nome))) {
                found.add(beer);
            }
        }
        return found;
    }

    private static boolean sameNumber(String wanted, String value) {
        try {
            return Double.parseDouble(wanted.replace(',', '.')) == Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private JsonArray distinct(String field) {
        Set<String> values = new LinkedHashSet<>();
        for (JsonElement beer : data.getAsJsonArray("birre")) {
            String value = beer.getAsJsonObject().get(field).getAsString();
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    /** Form birra_id, voto, and for a change cambio_voto=YES with voto_precedente, which it replaces. */
    private JsonObject vote(Map<String, String> form) {
        for (JsonElement element : data.getAsJsonArray("birre")) {
            JsonObject beer = element.getAsJsonObject();
            if (beer.get("birraId").getAsString().equals(form.get("birra_id")) && form.containsKey("voto")) {
                JsonArray votes = beer.getAsJsonArray("voti");
                if ("YES".equals(form.get("cambio_voto"))) {
                    double earlier = Double.parseDouble(form.get("voto_precedente"));
                    for (int i = 0; i < votes.size(); i++) {
                        if (votes.get(i).getAsDouble() == earlier) {
                            votes.remove(i);
                            break;
                        }
                    }
                }
                votes.add(Double.parseDouble(form.get("voto")));
                JsonObject answer = new JsonObject();
                answer.addProperty("nuova_media", average(beer));
                return answer;
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Decodes a path segment, where "+" stands for itself. */
    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(String file) {
        try {
            return Files.readAllBytes(Paths.get(file));
        } catch (IOException e) {
            throw new IllegalStateException("Run from the project folder: " + file, e);
        }
    }
}

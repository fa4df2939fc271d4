/*
 * Stands in for the SoundCloud HTTP API (api.soundcloud.com and api-v2.soundcloud.com) that the
 * app reaches through SCService and SCServiceV2. It serves a small made-up catalog read from a
 * JSON file, on the loopback interface only. Not part of the app.
 */
package soundcloud.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, for the configured client_id only (anything else gets 401):
 * GET /charts?kind=top|trending&genre=, /search/queries?q=, /search/tracks?q=,
 * /search/playlists?q=, /tracks/{id}/, /tracks/{id}/stream (silent WAV as long as the track) and
 * /app/v2/tracks/{id}/comments. Lists honour offset (default 0) and limit (default 20).
 */
public final class SoundCloudStubServer {

    public static final String CATALOG_PROPERTY = "soundcloud.stub.catalog";
    public static final String DEFAULT_CATALOG = "stubs/soundcloud-catalog.json";
    public static final String ALL_GENRES = "soundcloud:genres:all-music";

    private static final int WAV_SAMPLE_RATE = 8000;
    private static final Pattern TRACK = Pattern.compile("/tracks/(\\d+)");
    private static final Pattern STREAM = Pattern.compile("/tracks/(\\d+)/stream");
    private static final Pattern COMMENTS = Pattern.compile("/app/v2/tracks/(\\d+)/comments");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final String clientId;
    private final Map<Long, JsonObject> users = new HashMap<>();
    private final Map<Long, JsonObject> tracks = new LinkedHashMap<>();
    private final List<JsonObject> playlists = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    private SoundCloudStubServer(String clientId) {
        this.clientId = clientId;
    }

    /** Loads the catalog and starts serving on 127.0.0.1 at a free port. */
    public static SoundCloudStubServer start(String clientId) throws IOException {
        SoundCloudStubServer stub = new SoundCloudStubServer(clientId);
        stub.loadCatalog(System.getProperty(CATALOG_PROPERTY, DEFAULT_CATALOG));
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stub.server.createContext("/", stub::handle);
        stub.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "soundcloud-stub");
            t.setDaemon(true);
            return t;
        });
        stub.server.setExecutor(stub.executor);
        stub.server.start();
        return stub;
    }

    /** For example "http://127.0.0.1:41234", with no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void loadCatalog(String path) throws IOException {
        JsonObject catalog;
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            catalog = gson.fromJson(in, JsonObject.class);
        }
        for (JsonElement e : catalog.getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : catalog.getAsJsonArray("tracks")) {
            tracks.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : catalog.getAsJsonArray("playlists")) {
            playlists.add(e.getAsJsonObject());
        }
        for (JsonElement e : catalog.getAsJsonArray("comments")) {
            comments.add(e.getAsJsonObject());
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (!clientId.equals(q.get("client_id"))) {
                sendError(ex, 401, "invalid client_id");
                return;
            }
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                sendError(ex, 405, "method not allowed");
                return;
            }
            int offset = intParam(q, "offset", 0);
            int limit = intParam(q, "limit", 20);
            Matcher m;
            if (path.equals("/charts")) {
                charts(ex, q, offset, limit);
            } else if (path.equals("/search/queries")) {
                queries(ex, lower(q.get("q")), offset, limit);
            } else if (path.equals("/search/tracks")) {
                searchTracks(ex, lower(q.get("q")), offset, limit);
            } else if (path.equals("/search/playlists")) {
                searchPlaylists(ex, lower(q.get("q")), offset, limit);
            } else if ((m = STREAM.matcher(path)).matches()) {
                stream(ex, Long.parseLong(m.group(1)));
            } else if ((m = TRACK.matcher(path)).matches()) {
                JsonObject t = tracks.get(Long.parseLong(m.group(1)));
                if (t == null) {
                    sendError(ex, 404, "track not found");
                } else {
                    sendJson(ex, fullTrack(t));
                }
            } else if ((m = COMMENTS.matcher(path)).matches()) {
                trackComments(ex, Long.parseLong(m.group(1)), offset, limit);
            } else {
                sendError(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void charts(HttpExchange ex, Map<String, String> q, int offset, int limit) throws IOException {
        String kind = q.get("kind");
        Comparator<JsonObject> order;
        if ("top".equals(kind)) {
            order = Comparator.comparingLong((JsonObject t) -> t.get("playback_count").getAsLong())
                    .reversed();
        } else if ("trending".equals(kind)) {
            order = Comparator.comparing((JsonObject t) -> t.get("created_at").getAsString()).reversed();
        } else {
            sendError(ex, 400, "kind must be top or trending");
            return;
        }
        String genre = q.get("genre") == null ? ALL_GENRES : q.get("genre");
        String code = genre.substring(genre.lastIndexOf(':') + 1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : tracks.values()) {
            if (genre.equals(ALL_GENRES) || code.equalsIgnoreCase(t.get("genre").getAsString())) {
                found.add(t);
            }
        }
        found.sort(order);
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            JsonObject item = new JsonObject();
            item.add("track", fullTrack(found.get(i)));
            item.addProperty("score", found.size() - i);
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("genre", genre);
        body.addProperty("kind", kind);
        body.add("collection", items);
        sendJson(ex, body);
    }

    /** Distinct track titles, then user names, that contain the text. */
    private void queries(HttpExchange ex, String text, int offset, int limit) throws IOException {
        Set<String> found = new LinkedHashSet<>();
        for (JsonObject t : tracks.values()) {
            if (lower(t.get("title").getAsString()).contains(text)) {
                found.add(t.get("title").getAsString());
            }
        }
        for (JsonObject u : users.values()) {
            if (lower(u.get("username").getAsString()).contains(text)) {
                found.add(u.get("username").getAsString());
            }
        }
        JsonArray items = new JsonArray();
        for (String s : page(new ArrayList<>(found), offset, limit)) {
            JsonObject item = new JsonObject();
            item.addProperty("output", s);
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("collection", items);
        sendJson(ex, body);
    }

    private void searchTracks(HttpExchange ex, String text, int offset, int limit) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : tracks.values()) {
            if (matches(t, text)) {
                found.add(t);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject t : page(found, offset, limit)) {
            items.add(fullTrack(t));
        }
        sendSearch(ex, items, found.size());
    }

    private void searchPlaylists(HttpExchange ex, String text, int offset, int limit) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : playlists) {
            if (matches(p, text)) {
                found.add(p);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject p : page(found, offset, limit)) {
            items.add(playlist(p));
        }
        sendSearch(ex, items, found.size());
    }

    private void trackComments(HttpExchange ex, long trackId, int offset, int limit) throws IOException {
        if (!tracks.containsKey(trackId)) {
            sendError(ex, 404, "track not found");
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : comments) {
            if (c.get("track_id").getAsLong() == trackId) {
                found.add(c);
            }
        }
        // Newest first.
        found.sort(Comparator.comparing((JsonObject c) -> c.get("created_at").getAsString()).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject c : page(found, offset, limit)) {
            JsonObject item = new JsonObject();
            item.addProperty("kind", "comment");
            item.add("id", c.get("id"));
            item.add("track_id", c.get("track_id"));
            item.add("body", c.get("body"));
            item.add("created_at", c.get("created_at"));
            item.add("user", miniUser(c.get("user_id").getAsLong()));
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("collection", items);
        sendJson(ex, body);
    }

    /** A silent 8 kHz mono 8-bit PCM WAV lasting the track's duration. */
    private void stream(HttpExchange ex, long trackId) throws IOException {
        JsonObject t = tracks.get(trackId);
        if (t == null) {
            sendError(ex, 404, "track not found");
            return;
        }
        // Unlike SoundCloud, which streams the track's recorded audio, this serves silence of the
        // same length. The data size is the duration in milliseconds times 8000 one-byte samples
        // per second divided by 1000, so a 180000 ms track gives 1440000 data bytes after the
        // 44-byte header, and the response is 1440044 bytes.
        long dataLength = t.get("duration").getAsLong() * WAV_SAMPLE_RATE / 1000;
        byte[] header = wavHeader((int) dataLength);
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(header.length + dataLength));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, header.length + dataLength);
        OutputStream out = ex.getResponseBody();
        out.write(header);
        byte[] silence = new byte[8192];
        // WAV stores 8-bit PCM samples as unsigned values, so 0x80 is the midpoint and every
        // sample written from this buffer is silent.
        Arrays.fill(silence, (byte) 0x80);
        for (long left = dataLength; left > 0; left -= silence.length) {
            out.write(silence, 0, (int) Math.min(left, silence.length));
        }
        out.close();
    }

    private static byte[] wavHeader(int dataLength) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength);
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1);             // PCM, mono
        b.putInt(WAV_SAMPLE_RATE).putInt(WAV_SAMPLE_RATE);     // sample rate, byte rate
        b.putShort((short) 1).putShort((short) 8);             // block align, bits per sample
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        return b.array();
    }

    private JsonObject fullTrack(JsonObject t) {
        long id = t.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("kind", "track");
        o.addProperty("id", id);
        o.add("title", t.get("title"));
        o.add("artwork_url", t.has("artwork_url") ? t.get("artwork_url") : null);
        o.add("user", miniUser(t.get("user_id").getAsLong()));
        o.add("permalink_url", t.get("permalink_url"));
        o.add("duration", t.get("duration"));
        o.add("playback_count", t.get("playback_count"));
        o.add("likes_count", t.get("likes_count"));
        o.add("created_at", t.get("created_at"));
        o.add("genre", t.get("genre"));
        // The stream URL points back at this server rather than at SoundCloud, so playback
        // requests for any track listed here reach the stream handler above.
        o.addProperty("stream_url", baseUrl() + "/tracks/" + id + "/stream");
        return o;
    }

    private JsonObject playlist(JsonObject p) {
        Set<Long> idOnly = new LinkedHashSet<>();
        if (p.has("id_only")) {
            for (JsonElement e : p.getAsJsonArray("id_only")) {
                idOnly.add(e.getAsLong());
            }
        }
        JsonArray rows = new JsonArray();
        long duration = 0;
        for (JsonElement e : p.getAsJsonArray("tracks")) {
            JsonObject t = tracks.get(e.getAsLong());
            duration += t.get("duration").getAsLong();
            if (idOnly.contains(e.getAsLong())) {
                JsonObject row = new JsonObject();
                row.addProperty("id", e.getAsLong());
                rows.add(row);
            } else {
                rows.add(fullTrack(t));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("kind", "playlist");
        o.add("id", p.get("id"));
        o.add("title", p.get("title"));
        o.add("artwork_url", p.has("artwork_url") ? p.get("artwork_url") : null);
        o.add("user", miniUser(p.get("user_id").getAsLong()));
        o.addProperty("track_count", rows.size());
        o.add("likes_count", p.get("likes_count"));
        o.addProperty("duration", duration);
        o.add("created_at", p.get("created_at"));
        o.add("permalink_url", p.get("permalink_url"));
        o.add("tracks", rows);
        return o;
    }

    private JsonObject miniUser(long userId) {
        JsonObject u = users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("kind", "user");
        o.addProperty("id", userId);
        o.add("username", u.get("username"));
        o.add("avatar_url", u.has("avatar_url") ? u.get("avatar_url") : null);
        o.add("permalink_url", u.get("permalink_url"));
        return o;
    }

    /** True when the title or the owner's username contains the (lower-case) text. */
    private boolean matches(JsonObject item, String text) {
        String owner = users.get(item.get("user_id").getAsLong()).get("username").getAsString();
        return lower(item.get("title").getAsString()).contains(text) || lower(owner).contains(text);
    }

    private static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(offset, all.size());
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    private void sendSearch(HttpExchange ex, JsonArray items, int total) throws IOException {
        JsonObject body = new JsonObject();
        body.add("collection", items);
        body.addProperty("total_results", total);
        sendJson(ex, body);
    }

    private void sendError(HttpExchange ex, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error_message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        body.addProperty("status", status);
        send(ex, status, body);
    }

    private void sendJson(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, body);
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                params.putIfAbsent(key, value);
            }
        }
        return params;
    }

    /** The parameter as a non-negative int, or the default when missing or not a number. */
    private static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            int value = Integer.parseInt(q.get(name));
            return value < 0 ? fallback : value;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}

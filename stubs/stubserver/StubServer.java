package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own server, which can't be had: a JDK HttpServer bound to 127.0.0.1 that
 * answers from the JSON and media files in its data folder (stubs/data). GET /files/NAME serves a
 * file of data/files. Sign-in is a plain stand-in: it signs a device's user in, making the user
 * on first sight; membership comes only from the data or a test's own call to setMember. Billing
 * is a plain stand-in too: it records each order and leaves it unpaid. Link resolution and
 * transcription are plain stand-ins: a share link named in links.json resolves to the media file
 * it names, and a media file's transcript is the text kept beside it (NAME.txt). Each user's
 * invitations are kept in invitations.json, by user id.
 */
public class StubServer {
    private final HttpServer server;
    final File dataDir;
    /** Users by id, each with its deviceId and membership fields. */
    final Map<String, JsonObject> users = new HashMap<>();
    /** The voice a new user gets (users.json), one that costs nothing. */
    private final String defaultVoice;
    final Map<String, JsonObject> coupons = new HashMap<>();
    /** Each user's records, works and real-person orders, by collection name and user id. */
    final Map<String, List<JsonObject>> kept = new HashMap<>();
    /** The id the next kept item gets; it only grows, so no id is given twice. */
    private int nextId = 5001;
    /** Orders as placed; none is ever paid here. */
    public final List<JsonObject> orders = new ArrayList<>();

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        JsonObject userData = readJson("users.json");
        defaultVoice = userData.get("defaultVoice").getAsString();
        for (JsonElement user : userData.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("userId").getAsString(), user.getAsJsonObject());
        }
        server.createContext("/files/", this::file);
        route("/api/login", this::login);
        route("/api/vipinfo", q -> ok(user(q)));
        route("/api/coupon", this::coupon);
        route("/api/products", q -> ok(readJson("products.json")));
        route("/api/pay", this::pay);
        route("/api/parse", this::parse);
        route("/api/order", this::order);
        route("/api/samples/types", q -> {
            JsonObject types = new JsonObject();
            types.add("items", readJson("record_samples.json").get("types"));
            return ok(types);
        });
        route("/api/samples", q -> {
            JsonObject samples = filter(readJson("record_samples.json"), "items", "type", q.get("type"));
            samples.remove("types");
            for (JsonElement item : samples.getAsJsonArray("items")) {
                JsonObject sample = item.getAsJsonObject();
                sample.addProperty("mp3url", baseUrl() + sample.get("mp3url").getAsString());
            }
            return ok(samples);
        });
        route("/api/config", q -> {
            JsonObject config = readJson("config.json");
            config.addProperty("shareBaseUrl", baseUrl() + "share");
            return ok(config);
        });
        route("/api/musics", q -> {
            JsonObject musics = readJson("bg_musics.json");
            for (JsonElement group : musics.getAsJsonArray("items")) {
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("item")) {
                    JsonObject music = item.getAsJsonObject();
                    if (music.get("url").getAsString().startsWith("files/")) {
                        music.addProperty("url", baseUrl() + music.get("url").getAsString());
                    }
                }
            }
            return ok(musics);
        });
        route("/api/real/samples", q -> {
            JsonObject samples = readJson("real_samples.json");
            for (JsonElement item : samples.getAsJsonArray("samples")) {
                JsonObject sample = item.getAsJsonObject();
                if (!sample.get("sampleurl").getAsString().isEmpty()) {
                    sample.addProperty("sampleurl", baseUrl() + sample.get("sampleurl").getAsString());
                }
            }
            return ok(samples);
        });
        for (String name : new String[]{"records", "works", "orders"}) {
            route("/api/" + name, q -> ok(new Gson().toJsonTree(kept(name, q))));
            route("/api/" + name + "/add", q -> ok(add(name, q)));
            route("/api/" + name + "/remove", q -> ok(new JsonPrimitive(kept(name, q).removeIf(item -> item.get("id").getAsString().equals(q.get("id"))))));
        }
        route("/api/invited", q -> {
            JsonObject bills = new JsonObject();
            JsonElement history = readJson("invitations.json").get(user(q).get("userId").getAsString());
            bills.add("history", history == null ? new JsonArray() : history);
            return ok(bills);
        });
        route("/api/textsamples", q -> ok(filter(readJson("textsamples.json"), "items", "type", q.get("type"))));
        server.createContext("/api/transcribe", ex -> {
            byte[] upload = ex.getRequestBody().readAllBytes();
            String body;
            try {
                body = transcribe(query(ex).get("url"), upload);
            } catch (Exception e) {
                body = "{\"code\":1,\"msg\":\"" + e.getMessage() + "\"}";
            }
            send(ex, 200, body);
        });
        server.start();
    }

    /** Starts a server on the port (0: any free one) that answers from dataDir. */
    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    interface Route {
        String answer(Map<String, String> query) throws Exception;
    }

    /** An API path: its answer, or {"code": 1, "msg": ...} when it fails. */
    private void route(String path, Route route) {
        server.createContext(path, ex -> {
            String body;
            try {
                synchronized (this) {
                    body = route.answer(query(ex));
                }
            } catch (Exception e) {
                JsonObject failure = new JsonObject();
                failure.addProperty("code", 1);
                failure.addProperty("msg", String.valueOf(e.getMessage()));
                body = failure.toString();
            }
            send(ex, 200, body);
        });
    }

    static String ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        return answer.toString();
    }

    JsonObject readJson(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath())).getAsJsonObject();
    }

    JsonObject user(Map<String, String> query) {
        JsonObject user = users.get(query.getOrDefault("userId", ""));
        if (user == null) {
            throw new IllegalArgumentException("请先登录");
        }
        return user;
    }

    /**
     * Signs the device's user in; a device seen for the first time gets a new user, no member, with
     * no chosen voice and the data's default voice.
     */
    private String login(Map<String, String> query) {
        String deviceId = query.getOrDefault("deviceId", "");
        for (JsonObject user : users.values()) {
            if (user.get("deviceId").getAsString().equals(deviceId)) {
                return ok(user);
            }
        }
        String id = String.valueOf(10001 + users.size());
        JsonObject user = new JsonObject();
        user.addProperty("deviceId", deviceId);
        user.addProperty("userId", id);
        user.addProperty("nickname", "用户" + id);
        user.addProperty("coin", 0);
        user.addProperty("voiceName", "");
        user.addProperty("defaultVoice", defaultVoice);
        users.put(id, user);
        return ok(user);
    }

    /** A test's own call: gives the user membership fields (memberType, vipLevel, expiry dates). */
    public synchronized void setMember(String userId, JsonObject fields) {
        for (String key : fields.keySet()) {
            users.get(userId).add(key, fields.get(key));
        }
    }

    /** The user's coupon, once: valid from now for the data's duration. */
    private String coupon(Map<String, String> query) throws IOException {
        JsonObject user = user(query);
        String id = user.get("userId").getAsString();
        if (coupons.containsKey(id)) {
            throw new IllegalStateException("已领取过优惠券");
        }
        JsonObject offer = readJson("coupon.json");
        long now = System.currentTimeMillis() / 1000;
        JsonObject coupon = new JsonObject();
        coupon.addProperty("price", offer.get("price").getAsString());
        coupon.addProperty("desc", offer.get("desc").getAsString());
        coupon.addProperty("start_time", String.valueOf(now));
        coupon.addProperty("end_time", String.valueOf(now + offer.get("duration").getAsLong()));
        coupons.put(id, coupon);
        return ok(coupon);
    }

    List<JsonObject> kept(String name, Map<String, String> query) {
        return kept.computeIfAbsent(name + "/" + user(query).get("userId").getAsString(), key -> new ArrayList<>());
    }

    /** Keeps the item the query describes for the user, with a new id. */
    private JsonObject add(String name, Map<String, String> query) {
        List<JsonObject> items = kept(name, query);
        JsonObject item = new JsonObject();
        query.forEach((key, value) -> item.addProperty(key, value));
        item.remove("userId");
        item.addProperty("id", String.valueOf(nextId++));
        item.addProperty("status", "0");
        item.addProperty("ischeck", "0");
        item.addProperty("checkstatus", "0");
        items.add(item);
        return item;
    }

    /** An order's state: "2" paid, "1" unpaid; every order here is unpaid. */
    private String order(Map<String, String> query) {
        for (JsonObject order : orders) {
            if (order.get("orderId").getAsString().equals(query.get("orderId"))) {
                JsonObject state = new JsonObject();
                state.addProperty("state", "1");
                return ok(state);
            }
        }
        throw new IllegalArgumentException("订单不存在");
    }

    /** Billing stand-in: records the order, unpaid. */
    private String pay(Map<String, String> query) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "P" + (100001 + orders.size()));
        order.addProperty("userId", user(query).get("userId").getAsString());
        for (String key : new String[]{"productId", "quantity", "type", "price", "originalPrice"}) {
            order.addProperty(key, query.get(key));
        }
        order.addProperty("status", "unpaid");
        orders.add(order);
        return ok(order);
    }

    /** The object with only the items of its array whose field equals value; all when value is empty. */
    static JsonObject filter(JsonObject data, String array, String field, String value) {
        if (value == null || value.isEmpty()) {
            return data;
        }
        JsonArray kept = new JsonArray();
        for (JsonElement item : data.getAsJsonArray(array)) {
            if (value.equals(item.getAsJsonObject().get(field).getAsString())) {
                kept.add(item);
            }
        }
        data.add(array, kept);
        return data;
    }

    private String parse(Map<String, String> query) throws IOException {
        JsonObject links = readJson("links.json").getAsJsonObject("links");
        String link = query.getOrDefault("link", "");
        if (!links.has(link)) {
            throw new IllegalArgumentException("链接解析失败");
        }
        JsonObject video = new JsonObject();
        video.addProperty("url", baseUrl() + "files/" + links.get(link).getAsString());
        return ok(video);
    }

    /** The text beside the media file named by the URL, or beside the data file with the uploaded bytes. */
    private String transcribe(String url, byte[] upload) throws IOException {
        File media = null;
        if (url != null) {
            media = new File(dataDir, "files/" + new File(url).getName());
        } else {
            File[] files = new File(dataDir, "files").listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (Arrays.equals(Files.readAllBytes(file.toPath()), upload)) {
                    media = file;
                }
            }
        }
        File text = media == null ? null : new File(media.getPath() + ".txt");
        if (text == null || !text.isFile()) {
            throw new IllegalArgumentException("未识别到语音");
        }
        JsonObject data = new JsonObject();
        data.addProperty("text", Files.readString(text.toPath()));
        return ok(data);
    }

    private void file(HttpExchange ex) throws IOException {
        File file = new File(dataDir, "files/" + new File(ex.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(ex, 404, "{\"code\":404}");
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server until the process ends: java stubserver.StubServer [port] [dataDir]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StubServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("stub server on " + server.baseUrl());
    }
}

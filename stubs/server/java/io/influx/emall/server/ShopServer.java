/*
 * Stand-in for the shop's own back end, which can't be had here: the app server (app_server_url,
 * EmallApi) and the basic server (basic_server_url: Initial, OnlineParameters, CrashHandler, AdPush).
 * Both URLs, and so the port and paths, come from src/main/assets/app_config.properties; the
 * catalogue and the other fixed data come from stubs/server/data/shop.json. What the app sends
 * (checkout sessions, SMS codes, orders and addresses per device_id, events, crash reports, ad
 * clicks) is kept in memory. -Dshop.smsverify=1 (or setSmsVerify) makes orders need an SMS code.
 * Run from the project folder: java -cp ... io.influx.emall.server.ShopServer
 */
package io.influx.emall.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    public static final String CONFIG = "src/main/assets/app_config.properties";
    public static final String DATA = "stubs/server/data/shop.json";
    private static final String COOKIE = "EMALLSESSID";
    private static final String[] ADDRESS_FIELDS = {"name", "mobile", "zipcode", "province", "city", "district", "address"};
    private static final int PAGE_SIZE = 10;

    private static volatile boolean smsVerify = "1".equals(System.getProperty("shop.smsverify"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final String appPath, basicPath;
    private HttpServer http;
    private ExecutorService pool;

    // 内存中保存的数据
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, List<JsonObject>> addresses = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final List<Map<String, String>> crashReports = new ArrayList<>();
    private final List<Map<String, String>> clicks = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int orderSeq, addressSeq;

    /** 一次结算：orders/checkout 建立，detail/getcode 和 orders/confirm 用 cookie 找回 */
    private static class Session {
        String check;
        boolean sms;
        Map<String, String> codes = new HashMap<>();
    }

    public ShopServer() throws IOException {
        Properties config = new Properties();
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(CONFIG)), StandardCharsets.UTF_8)) {
            config.load(r);
        }
        URI app = URI.create(config.getProperty("app_server_url"));
        URI basic = URI.create(config.getProperty("basic_server_url"));
        appPath = app.getPath();
        basicPath = basic.getPath();
        String origin = app.getScheme() + "://" + app.getHost() + ":" + app.getPort();
        String text = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("${server}", origin)).getAsJsonObject();
        for (JsonElement p : data.getAsJsonArray("products")) {
            products.put(str(p, "id"), p.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", app.getPort()), 0);
        http.createContext("/", this::handle);
    }

    public static ShopServer start() throws IOException {
        ShopServer server = new ShopServer();
        server.pool = Executors.newCachedThreadPool();
        server.http.setExecutor(server.pool);
        server.http.start();
        System.out.println("Shop server on http://127.0.0.1:" + server.http.getAddress().getPort()
                + " (app " + server.appPath + ", basic " + server.basicPath + "), smsverify=" + (smsVerify ? 1 : 0));
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    // ---------- 测试用 ----------

    public static void setSmsVerify(boolean verify) {
        smsVerify = verify;
    }

    public static boolean isSmsVerify() {
        return smsVerify;
    }

    public synchronized String getLastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    public synchronized List<Map<String, String>> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized List<JsonObject> getOrders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<Map<String, String>> getCrashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized List<Map<String, String>> getClicks() {
        return new ArrayList<>(clicks);
    }

    // ---------- 请求分发 ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, p, files);
            }
            String route = p.get("controller") + "/" + p.get("action");
            System.out.println("[shop] " + ex.getRequestMethod() + " " + path
                    + (p.containsKey("controller") ? " " + route + " device_id=" + p.get("device_id") : ""));
            Object reply;
            synchronized (this) {
                if (path.equals(appPath)) {
                    reply = app(route, p, ex);
                } else if (path.equals(basicPath)) {
                    reply = basic(route, p, ex);
                } else if (path.matches("/img/\\w+\\.png")) {
                    reply = image(path.substring(5, path.length() - 4));
                } else if (path.startsWith("/page/")) {
                    reply = html(path.substring(6));
                } else {
                    reply = null;
                }
            }
            if (reply instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) reply);
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=UTF-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof JsonElement) {
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (ex.getResponseCode() == -1) {
                send(ex, 404, "application/json; charset=UTF-8", gson.toJson(fail("not found")).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object app(String route, Map<String, String> p, HttpExchange ex) {
        String device = p.getOrDefault("device_id", "");
        switch (route) {
            case "products/focus":
                return obj("ITEMS", data.get("focus"));
            case "products/index":
                return page(new ArrayList<>(products.values()), p.get("index"));
            case "products/detail":
                return products.containsKey(p.get("id")) ? products.get(p.get("id")) : fail("商品不存在");
            case "event/set":
                events.add(map("event", p.get("event"), "id", p.get("id"), "device_id", device));
                return ok("");
            case "orders/checkout":
                return checkout(p, ex);
            case "detail/getcode":
                return getCode(p, ex);
            case "orders/confirm":
                return confirm(p, device, ex);
            case "orders/my":
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject o : orders) {
                    if (str(o, "device_id").equals(device)) {
                        mine.add(o);
                    }
                }
                return page(mine, p.get("index"));
            case "profile/address":
                List<JsonObject> list = addresses.getOrDefault(device, new ArrayList<>());
                return list.isEmpty() ? fail("还没有收货地址") : obj("result", "1", "data", gson.toJsonTree(list));
            case "profile/saveaddress":
                return saveAddress(p, device);
            case "payment/mode":
                return data.get("payment");
            case "mall/help":
                return html("help");
            case "mall/about":
                return html("about");
            case "services/im":
                return html("im");
            default:
                return null;
        }
    }

    private Object basic(String route, Map<String, String> p, HttpExchange ex) throws IOException {
        String device = p.getOrDefault("device_id", "");
        JsonObject ad = data.getAsJsonObject("popup");
        switch (route) {
            case "API/Initial":
                JsonObject r = new JsonObject();
                r.add("OnlineParameters", data.get("parameters"));
                r.add("Push", data.get("push"));
                r.add("Taber", data.get("taber"));
                JsonObject update = data.getAsJsonObject("update");
                String version = p.getOrDefault("version", "");
                if (!version.matches("\\d+") || Integer.parseInt(str(update, "version_code")) > Integer.parseInt(version)) {
                    r.add("CheckUpdate", obj("release_note", str(update, "release_note"), "url", str(update, "url")));
                }
                return r;
            case "API/Parameters":
                return data.get("parameters");
            case "IssueLog/Error":
                crashReports.add(map("issue_name", p.get("issue_name"), "issue_reason", p.get("issue_reason"),
                        "message", p.get("message"), "device_id", device));
                return ok("");
            case "AdPush/Popup":
                return obj("ad_id", str(ad, "ad_id"), "img_url", str(ad, "img_url"));
            case "AdPush/Click":
                clicks.add(map("ad_id", p.get("ad_id"), "device_id", device));
                if (!str(ad, "ad_id").equals(p.get("ad_id"))) {
                    return null;
                }
                ex.getResponseHeaders().set("Location", str(ad, "url"));
                ex.sendResponseHeaders(302, -1);
                return null;
            default:
                return null;
        }
    }

    // ---------- 下单 ----------

    private Object checkout(Map<String, String> p, HttpExchange ex) {
        JsonArray cart = priceCart(p.get("cart"));
        if (cart == null) {
            return fail("商品不存在或数量有误");
        }
        Session s = new Session();
        s.check = token();
        s.sms = smsVerify;
        String sid = token();
        sessions.put(sid, s);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
        return obj("cart", cart, "total", total(cart), "smsverify", s.sms ? "1" : "0", "check", s.check);
    }

    private Object getCode(Map<String, String> p, HttpExchange ex) {
        Session s = sessions.get(sessionId(ex));
        String mobile = p.getOrDefault("mobile", "");
        if (s == null || !s.check.equals(p.get("check"))) {
            return fail("订单已失效，请重新结算");
        }
        if (!mobile.matches("1\\d{10}")) {
            return fail("手机号码有误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.codes.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    private Object confirm(Map<String, String> p, String device, HttpExchange ex) {
        String sid = sessionId(ex);
        Session s = sessions.get(sid);
        if (s == null || !s.check.equals(p.get("check"))) {
            return fail("订单已失效，请重新结算");
        }
        JsonObject address;
        try {
            address = JsonParser.parseString(p.getOrDefault("address", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            address = new JsonObject();
        }
        if (str(address, "name").isEmpty() || str(address, "mobile").isEmpty() || str(address, "address").isEmpty()) {
            return fail("请填写完整的收货信息");
        }
        if (s.sms && !p.getOrDefault("code", "").equals(s.codes.get(str(address, "mobile")))) {
            return fail("验证码错误");
        }
        JsonArray cart = priceCart(p.get("cart"));
        if (cart == null) {
            return fail("商品不存在或数量有误");
        }
        JsonArray units = new JsonArray();
        int amount = 0;
        for (JsonElement line : cart) {
            JsonObject pr = products.get(str(line, "pid"));
            units.add(obj("id", str(pr, "id"), "name", str(pr, "name"), "pic", str(pr, "pic"),
                    "description", str(pr, "description"), "price", str(pr, "price"),
                    "amount", str(line, "amount"), "list_price", str(pr, "list_price")));
            amount += Integer.parseInt(str(line, "amount"));
        }
        String id = String.format("E%06d", ++orderSeq);
        JsonObject order = obj("id", id, "amount", String.valueOf(amount), "price_total", total(cart),
                "status", "0", "status_label", "待发货", "tips", "", "units", units,
                "device_id", device, "address", address, "remark", p.getOrDefault("remark", ""));
        orders.add(0, order);
        sessions.remove(sid);
        if (str(address, "id").isEmpty()) {
            JsonObject saved = newAddress(device);
            for (String k : ADDRESS_FIELDS) {
                saved.addProperty(k, str(address, k));
            }
        }
        return obj("result", "1", "oids", id, "msg", "下单成功");
    }

    /** 按商品目录给购物车定价，[{"pid","amount"}] -> [{"pid","amount","price"}]；有误时为 null */
    private JsonArray priceCart(String cartJson) {
        JsonArray cart = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(cartJson).getAsJsonArray()) {
                JsonObject pr = products.get(str(e, "pid"));
                int amount = Integer.parseInt(str(e, "amount"));
                if (pr == null || amount < 1) {
                    return null;
                }
                cart.add(obj("pid", str(pr, "id"), "amount", String.valueOf(amount), "price", str(pr, "price")));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return cart.size() > 0 ? cart : null;
    }

    private static String total(JsonArray cart) {
        double total = 0;
        for (JsonElement line : cart) {
            total += Integer.parseInt(str(line, "amount")) * Double.parseDouble(str(line, "price"));
        }
        return String.format("%.2f", total);
    }

    // ---------- 收货地址 ----------

    private Object saveAddress(Map<String, String> p, String device) {
        if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("mobile", "").isEmpty()
                || p.getOrDefault("address", "").isEmpty()) {
            return fail("请填写完整的收货信息");
        }
        JsonObject address = null;
        String id = p.getOrDefault("id", "");
        if (id.isEmpty()) {
            address = newAddress(device);
        } else {
            for (JsonObject a : addresses.getOrDefault(device, new ArrayList<>())) {
                if (str(a, "id").equals(id)) {
                    address = a;
                }
            }
            if (address == null) {
                return fail("地址不存在");
            }
        }
        for (String k : ADDRESS_FIELDS) {
            address.addProperty(k, p.getOrDefault(k, ""));
        }
        return obj("result", "1", "msg", "保存成功", "id", str(address, "id"));
    }

    private JsonObject newAddress(String device) {
        JsonObject a = obj("id", String.valueOf(++addressSeq), "type", "0");
        addresses.computeIfAbsent(device, k -> new ArrayList<>()).add(a);
        return a;
    }

    // ---------- 分页、页面、图片 ----------

    /** {"ITEMS":[...], "next_index"}，index 从 1 开始，缺省为 1 */
    private static JsonObject page(List<JsonObject> all, String index) {
        int page = index == null || index.isEmpty() ? 1 : Integer.parseInt(index);
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        JsonArray items = new JsonArray();
        all.subList(from, Math.min(from + PAGE_SIZE, all.size())).forEach(items::add);
        return obj("ITEMS", items, "next_index", String.valueOf(from < all.size() ? page + 1 : page));
    }

    private String html(String name) {
        JsonElement html = data.getAsJsonObject("pages").get(name);
        return html == null ? null : html.getAsString();
    }

    /** 画一张 PNG：banner* 宽图，ad* 竖图，pay* 小图标，其余为方形商品图 */
    private byte[] image(String name) throws IOException {
        if (!images.containsKey(name)) {
            boolean banner = name.startsWith("banner"), ad = name.startsWith("ad"), pay = name.startsWith("pay");
            int w = banner ? 720 : ad ? 480 : pay ? 96 : 400;
            int h = banner ? 300 : ad ? 640 : pay ? 96 : 400;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color color = Color.getHSBColor((name.hashCode() * 37 & 0xff) / 255f, 0.45f, 0.95f);
            g.setColor(color);
            g.fillRect(0, 0, w, h);
            g.setColor(color.darker());
            g.fillOval(w / 4, h / 4, w / 2, h / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            images.put(name, out.toByteArray());
        }
        return images.get(name);
    }

    // ---------- HTTP 小工具 ----------

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static String sessionId(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile(COOKIE + "=(\\w+)").matcher(cookie == null ? "" : cookie);
        return m.find() ? m.group(1) : null;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** multipart/form-data：文本字段放进 fields，文件字段放进 files */
    private static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String name = split < 0 ? null : attribute(part.substring(0, split), "name");
            if (name == null) {
                continue;
            }
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(part.substring(0, split), "filename") != null) {
                files.put(name, bytes);
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---------- JSON 小工具 ----------

    private static String str(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** 键值交替：字符串值或 JsonElement 值 */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], (String) kv[i + 1]);
            }
        }
        return o;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static JsonObject ok(String msg) {
        return obj("result", "1", "msg", msg);
    }

    private static JsonObject fail(String msg) {
        return obj("result", "0", "msg", msg);
    }

    private String token() {
        return new java.math.BigInteger(64, random).toString(16);
    }
}

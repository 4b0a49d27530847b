/*
 * Runs an in-memory HTTP backend on the loopback address. The constructor reads seed.json, loads
 * its users, keywords and generated regulation media into maps, and then starts an HttpServer on a
 * cached pool of daemon threads. serve checks for /files/ first and answers such paths from the
 * stored-file map. Otherwise, any path containing /app/ goes through route, which picks a handler
 * by the text from app onward; Gson writes the returned map as JSON with code, message and
 * optional data. An unmatched path gives 404, and a RuntimeException gives 500 with its text. Once
 * the server has started, every read or write of the account, code, token, track, report and file
 * collections happens under the server's own monitor, including in sentCode and feedbacks. Uploads
 * go into the same map that /files/ serves, so the URLs the handlers return point back to this
 * server.
 */
package com.beltatro.adas.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (the *.example hosts, which can't be had): a small HTTP server
 * on loopback that keeps everything in memory, seeded from seed.json beside this class. It answers
 * the app/... endpoints the app calls (accounts, feedback, config, track, road reports ("gossip"),
 * traffic rules and speed cameras, user centre and cars) and serves the files it stores or makes
 * under /adas/files/. The app reaches it through the system property adas.server.
 */
public class Server {
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final JsonObject seed;

    private final List<User> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tracks = new HashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> gossips = new ArrayList<>();
    private final List<Map<String, Object>> trafficReports = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, String> keywordTypes = new HashMap<>();
    private int nextUserId = 1;
    private long nextGossipId = 1;

    private Server(int port) throws IOException {
        InputStream in = Server.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json is not on the classpath");
        }
        try {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        loadSeed();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "adas-server");
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /**
     * Starts the server on loopback; port 0 picks a free port.
     */
    public static Server start(int port) throws IOException {
        return new Server(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The code the phone would get by text message; null when none is waiting.
     */
    public synchronized String sentCode(String phone) {
        return codes.get(phone);
    }

    /**
     * The feedback stored so far, oldest first; an image is given as its URL on this server.
     */
    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public static void main(String[] args) throws IOException {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("adas server on http://127.0.0.1:" + server.port());
    }

    // ------------------------------------------------------------------ seed

    private void loadSeed() {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User user = newUser(o.get("phone").getAsString());
            user.password = o.get("password").getAsString();
            user.nickname = o.get("nickname").getAsString();
            if (o.has("headimgurl")) {
                user.headimgurl = o.get("headimgurl").getAsString(); // a Base64 image, as the app decodes it
            }
            if (o.has("cars")) {
                for (JsonElement c : o.getAsJsonArray("cars")) {
                    JsonObject car = c.getAsJsonObject();
                    user.cars.add(car(car.get("carNumber").getAsString(), car.get("carType").getAsInt(),
                            car.get("colour").getAsString(), null));
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("keywords")) {
            JsonObject o = e.getAsJsonObject();
            keywordTypes.put(o.get("keyword").getAsString(), o.get("typeId").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("regulations")) {
            String id = e.getAsJsonObject().get("regulationId").getAsString();
            int n = Math.abs(id.hashCode());
            files.put("regulation/" + id + ".wav", new StoredFile("audio/wav", Media.wav(330 + 55 * (n % 8))));
            files.put("regulation/" + id + ".png", new StoredFile("image/png", Media.png(n)));
            files.put("regulation/" + id + ".avi", new StoredFile("video/x-msvideo", Media.avi(n)));
        }
    }

    private User newUser(String phone) {
        User user = new User();
        user.userId = nextUserId++;
        user.phone = phone;
        user.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        users.add(user);
        return user;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int filesAt = path.indexOf("/files/");
            int appAt = path.indexOf("/app/");
            if (filesAt >= 0) {
                StoredFile file;
                synchronized (this) {
                    file = files.get(path.substring(filesAt + "/files/".length()));
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, file.contentType, file.bytes);
                }
                return;
            }
            Object reply = null;
            if (appAt >= 0) {
                Request request = new Request(exchange);
                synchronized (this) {
                    reply = route(path.substring(appAt + 1), request);
                }
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * One request: its query, url-encoded form or multipart fields in params, its uploaded files,
     * the accessToken header and the base URL of this server's files as the client addressed it.
     */
    private static class Request {
        final Map<String, String> params = new HashMap<>();
        final List<Upload> uploads = new ArrayList<>();
        final String token;
        final String filesBase;

        Request(HttpExchange exchange) throws IOException {
            token = exchange.getRequestHeaders().getFirst("accessToken");
            filesBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/adas/files/";
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || body.length == 0) {
                return;
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        private void parseForm(String text) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            // ISO-8859-1 maps each byte to one char, so file bytes survive the text search.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int at = text.indexOf(delimiter);
            while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
                int start = text.indexOf("\r\n", at) + 2;
                int end = text.indexOf("\r\n" + delimiter, start);
                int headersEnd = text.indexOf("\r\n\r\n", start);
                if (end < 0 || headersEnd < 0 || headersEnd > end) {
                    break;
                }
                String headers = text.substring(start, headersEnd);
                byte[] content = text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = NAME.matcher(headers);
                Matcher fileName = FILE_NAME.matcher(headers);
                if (fileName.find()) {
                    Upload upload = new Upload();
                    upload.field = name.find() ? name.group(1) : "";
                    upload.fileName = fileName.group(1);
                    Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
                    upload.contentType = type.find() ? type.group(1) : "application/octet-stream";
                    upload.bytes = content;
                    uploads.add(upload);
                } else if (name.find()) {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                at = end + 2;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static class Upload {
        String field;
        String fileName;
        String contentType;
        byte[] bytes;
    }

    private static class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static class User {
        int userId;
        String phone;
        String password;
        String nickname;
        String headimgurl = "";
        String openId;
        final List<Map<String, Object>> cars = new ArrayList<>();
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // ------------------------------------------------------------------ endpoints

    private Object route(String endpoint, Request r) {
        switch (endpoint) {
            case "app/user/userCheck":
                return userByPhone(r.get("phone")) == null ? reply(0, "用户名可用", null) : reply(-1, "用户名已存在", null);
            case "app/user/sendVerification":
                return sendVerification(r.get("phone"));
            case "app/user/register":
                return register(r);
            case "app/user/login":
                return r.params.containsKey("wechatCode") ? weChatLogin(r.get("wechatCode")) : login(r);
            case "app/user/weChatBindPhone":
                return weChatBindPhone(r);
            case "app/user/forget":
                return forget(r);
            case "app/user/changePwd":
                return changePwd(r);
            case "app/user/getUserInfo":
                return userInfo(r.get("userId"));
            case "app/device/getUserAllDevice":
                return userDevices(r.get("userId"));
            case "app/device/getCarType":
                return reply(0, "ok", seed.getAsJsonArray("carTypes"));
            case "app/device/saveConnect":
                return saveConnect(r);
            case "app/system/feedback":
                return feedback(r);
            case "app/system/config":
                return reply(0, "ok", seed.getAsJsonObject("config"));
            case "app/track/upLocation":
                return upLocation(r);
            case "app/track/getHistory":
                return history(r);
            case "app/track/getLastPoint":
                return lastPoint(r.get("carId"));
            case "app/gossip/getKeywords":
                return reply(0, "ok", new ArrayList<>(keywordTypes.keySet()));
            case "app/gossip/getAlertRule":
                return reply(0, "ok", seed.getAsJsonArray("gossipRules"));
            case "app/gossip/getData":
                return gossipData(r.get("blocks"));
            case "app/gossip/upload":
                return gossipUpload(r);
            case "app/traffic/getAlertRule":
                return reply(0, "ok", forLocation(seed.getAsJsonArray("alertRules"), r.get("location")));
            case "app/traffic/getRegulation":
                return regulations(r);
            case "app/traffic/getFacilities":
                return facilities(r.get("location"));
            case "app/traffic/getData":
                return edogData(r.get("blocks"));
            case "app/traffic/upload":
                return trafficUpload(r);
            default:
                return null;
        }
    }

    private User userByPhone(String phone) {
        for (User user : users) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private User userById(String userId) {
        for (User user : users) {
            if (String.valueOf(user.userId).equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A phone keeps its code until a register, forget or bind uses it.
     */
    private Object sendVerification(String phone) {
        if (phone.isEmpty()) {
            return reply(1, "手机号不能为空", null);
        }
        String code = codes.get(phone);
        if (code == null) {
            code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
        }
        return reply(0, "ok", "您的验证码为：" + code + "，请勿泄露");
    }

    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private Map<String, Object> session(String message, User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return reply(0, message, map("accessToken", token,
                "user", map("userId", user.userId, "phone", user.phone, "username", user.phone)));
    }

    private Object register(Request r) {
        String phone = r.get("phone");
        if (userByPhone(phone) != null) {
            return reply(-1, "用户名已存在", null);
        }
        if (phone.isEmpty() || r.get("password").isEmpty()) {
            return reply(1, "参数不完整", null);
        }
        if (!useCode(phone, r.get("verifacationCode"))) {
            return reply(1, "验证码错误", null);
        }
        User user = newUser(phone);
        user.password = r.get("password");
        return reply(0, "注册成功", map("userId", user.userId));
    }

    private Object login(Request r) {
        User user = userByPhone(r.get("phone"));
        if (user == null) {
            return reply(1, "用户名不存在", null);
        }
        if (user.password == null || !user.password.equals(r.get("password"))) {
            return reply(1, "密码错误", null);
        }
        return session("ok", user);
    }

    /**
     * WeChat's code-to-openId exchange, standing in: the same code always gives the same openId.
     */
    private static String openIdOf(String wechatCode) {
        return "o" + UUID.nameUUIDFromBytes(wechatCode.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private Object weChatLogin(String wechatCode) {
        if (wechatCode.isEmpty()) {
            return reply(1, "微信授权码为空", null);
        }
        String openId = openIdOf(wechatCode);
        for (User user : users) {
            if (openId.equals(user.openId)) {
                return session("ok", user);
            }
        }
        return reply(0, "微信未绑定手机号", map("openId", openId));
    }

    private Object weChatBindPhone(Request r) {
        String phone = r.get("phone");
        String openId = r.get("openId");
        if (phone.isEmpty() || openId.isEmpty()) {
            return reply(1, "参数不完整", null);
        }
        if (!useCode(phone, r.get("verifacationCode"))) {
            return reply(1, "验证码错误", null);
        }
        User user = userByPhone(phone);
        if (user == null) {
            user = newUser(phone);
        }
        for (User other : users) {
            if (openId.equals(other.openId)) {
                other.openId = null;
            }
        }
        user.openId = openId;
        return session("绑定微信成功", user);
    }

    private Object forget(Request r) {
        User user = userByPhone(r.get("phone"));
        if (user == null) {
            return reply(1, "用户名不存在", null);
        }
        if (r.get("newPassword").isEmpty()) {
            return reply(1, "参数不完整", null);
        }
        if (!useCode(user.phone, r.get("verifacationCode"))) {
            return reply(1, "验证码错误", null);
        }
        user.password = r.get("newPassword");
        return reply(0, "修改成功", null);
    }

    /**
     * Only the signed-in owner of the phone (its accessToken) may change its password.
     */
    private Object changePwd(Request r) {
        User user = userByPhone(r.get("phone"));
        if (user == null) {
            return reply(1, "用户名不存在", null);
        }
        if (r.token == null || tokens.get(r.token) != user) {
            return reply(-1, "当前用户验证失败", null);
        }
        if (r.get("newPassword").isEmpty()) {
            return reply(1, "参数不完整", null);
        }
        user.password = r.get("newPassword");
        return reply(0, "修改成功", null);
    }

    private Object userInfo(String userId) {
        User user = userById(userId);
        if (user == null) {
            return reply(1, "用户不存在", null);
        }
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Map<String, Object> car : user.cars) {
            cars.add(map("carNumber", car.get("carNumber"), "carType", car.get("carType"), "colour", car.get("colour")));
        }
        return reply(0, "ok", map("headimgurl", user.headimgurl, "nickname", user.nickname, "phone", user.phone,
                "userCarList", cars));
    }

    private Object userDevices(String userId) {
        User user = userById(userId);
        return user == null ? reply(1, "用户不存在", null) : reply(0, "ok", user.cars);
    }

    private static Map<String, Object> car(String carNumber, int carType, String colour, String deviceMsg) {
        return map("carNumber", carNumber, "carType", carType, "colour", colour, "deviceMsg", deviceMsg);
    }

    /**
     * Stores the car against the user; a car with the same number is replaced.
     */
    private Object saveConnect(Request r) {
        User user = userById(r.get("userId"));
        if (user == null) {
            return reply(1, "用户不存在", null);
        }
        String carNumber = r.get("carNumber");
        if (carNumber.isEmpty()) {
            return reply(1, "车牌号不能为空", null);
        }
        int carType;
        try {
            carType = Integer.parseInt(r.get("carType"));
        } catch (NumberFormatException e) {
            return reply(1, "车辆类型错误", null);
        }
        for (int i = user.cars.size() - 1; i >= 0; i--) {
            if (carNumber.equals(user.cars.get(i).get("carNumber"))) {
                user.cars.remove(i);
            }
        }
        Map<String, Object> car = car(carNumber, carType, r.get("colour"), r.params.get("deviceMsg"));
        car.put("ownerName", r.get("ownerName"));
        user.cars.add(car);
        return reply(0, "ok", null);
    }

    private String store(String folder, Upload upload, Request r) {
        String name = upload.fileName;
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
        String path = folder + "/" + (files.size() + 1) + extension;
        files.put(path, new StoredFile(upload.contentType, upload.bytes));
        return r.filesBase + path;
    }

    private Object feedback(Request r) {
        if (r.get("title").isEmpty() || r.get("detail").isEmpty()) {
            return reply(1, "参数不完整", null);
        }
        User user = r.token == null ? null : tokens.get(r.token);
        Map<String, Object> feedback = map("feedbackId", feedbacks.size() + 1,
                "userId", user == null ? null : user.userId, "title", r.get("title"), "detail", r.get("detail"),
                "contact", r.get("contact"), "time", System.currentTimeMillis());
        if (!r.uploads.isEmpty()) {
            feedback.put("image", store("feedback", r.uploads.get(0), r));
        }
        feedbacks.add(feedback);
        return reply(0, "提交成功", map("feedbackId", feedback.get("feedbackId")));
    }

    /**
     * points is {"points":[{lat, lon, timestamp}]}; the points are kept per carId.
     */
    private Object upLocation(Request r) {
        JsonArray points;
        try {
            points = JsonParser.parseString(r.get("points")).getAsJsonObject().getAsJsonArray("points");
        } catch (RuntimeException e) {
            return reply(1, "轨迹点格式错误", null);
        }
        if (points == null) {
            return reply(1, "轨迹点格式错误", null);
        }
        List<Map<String, Object>> track = tracks.get(r.get("carId"));
        if (track == null) {
            track = new ArrayList<>();
            tracks.put(r.get("carId"), track);
        }
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            track.add(map("lat", p.get("lat").getAsString(), "lon", p.get("lon").getAsString(),
                    "timestamp", p.get("timestamp").getAsLong()));
        }
        Collections.sort(track, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) a.get("timestamp"), (Long) b.get("timestamp"));
            }
        });
        return reply(0, "ok", points.size());
    }

    /**
     * The car's points in time order; startTime and endTime (ms), when given, bound them.
     */
    private Object history(Request r) {
        long start = r.get("startTime").isEmpty() ? Long.MIN_VALUE : Long.parseLong(r.get("startTime"));
        long end = r.get("endTime").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.get("endTime"));
        List<Map<String, Object>> result = new ArrayList<>();
        List<Map<String, Object>> track = tracks.get(r.get("carId"));
        if (track != null) {
            for (Map<String, Object> p : track) {
                long t = (Long) p.get("timestamp");
                if (t >= start && t <= end) {
                    result.add(p);
                }
            }
        }
        return reply(0, "ok", result);
    }

    private Object lastPoint(String carId) {
        List<Map<String, Object>> track = tracks.get(carId);
        if (track == null || track.isEmpty()) {
            return reply(0, "暂无定位点", null);
        }
        Map<String, Object> p = track.get(track.size() - 1);
        return reply(0, "ok", map("latitude", Double.parseDouble((String) p.get("lat")),
                "longitude", Double.parseDouble((String) p.get("lon"))));
    }

    /**
     * Standard geohash of a point.
     */
    private static String geoHash(double lat, double lon, int precision) {
        double[] latRange = {-90, 90};
        double[] lonRange = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < precision) {
            double[] range = even ? lonRange : latRange;
            double value = even ? lon : lat;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }

    /**
     * blocks is {"blocks":[{blockId, version}]}; the blockId is a geohash and its length the
     * precision. Gives blockId → version held for each block with something newer than its
     * version.
     */
    private static Map<String, Long> blocks(String blocks) {
        Map<String, Long> result = new LinkedHashMap<>();
        for (JsonElement e : JsonParser.parseString(blocks).getAsJsonObject().getAsJsonArray("blocks")) {
            JsonObject b = e.getAsJsonObject();
            result.put(b.get("blockId").getAsString(), b.has("version") ? b.get("version").getAsLong() : 0L);
        }
        return result;
    }

    private Object gossipData(String blocks) {
        Map<String, Long> wanted;
        try {
            wanted = blocks(blocks);
        } catch (RuntimeException e) {
            return reply(1, "区块参数错误", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, Long> block : wanted.entrySet()) {
            List<Map<String, Object>> fresh = new ArrayList<>();
            long version = block.getValue();
            for (Map<String, Object> g : gossips) {
                long id = (Long) g.get("gossipId");
                if (((String) g.get("geoHash")).startsWith(block.getKey()) && id > block.getValue()) {
                    fresh.add(map("gossipId", id, "typeId", g.get("typeId"), "gossipTime", g.get("gossipTime"),
                            "keyword", g.get("keyword"), "fileDuration", g.get("fileDuration"), "voice", g.get("voice")));
                    version = Math.max(version, id);
                }
            }
            if (!fresh.isEmpty()) {
                data.put(block.getKey(), map("version", version, "gossips", fresh));
            }
        }
        return reply(0, "ok", data);
    }

    /**
     * Stores the clip and the report; its type is the keyword's type when the keyword is known.
     */
    private Object gossipUpload(Request r) {
        if (r.uploads.isEmpty()) {
            return reply(1, "没有语音文件", null);
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(r.get("lat"));
            lon = Double.parseDouble(r.get("lon"));
        } catch (NumberFormatException e) {
            return reply(1, "经纬度错误", null);
        }
        String type = keywordTypes.containsKey(r.get("keyword")) ? keywordTypes.get(r.get("keyword")) : r.get("type");
        long id = nextGossipId++;
        gossips.add(map("gossipId", id, "typeId", type.isEmpty() ? 0 : Integer.parseInt(type),
                "gossipTime", System.currentTimeMillis(), "keyword", r.get("keyword"),
                "fileDuration", r.get("fileDuration"), "voice", store("gossip", r.uploads.get(0), r),
                "geoHash", geoHash(lat, lon, 12), "userId", r.get("userId"), "location", r.get("location"),
                "phoneticContent", r.get("phoneticContent")));
        return reply(0, "上传成功", map("gossipId", id));
    }

    /**
     * The items whose "location" is empty or the given location.
     */
    private static JsonArray forLocation(JsonArray items, String location) {
        JsonArray result = new JsonArray();
        for (JsonElement e : items) {
            JsonElement at = e.getAsJsonObject().get("location");
            if (at == null || at.getAsString().isEmpty() || at.getAsString().equals(location)) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * regulationId is a comma-separated list; each known id gives its voice, video and photo.
     */
    private Object regulations(Request r) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String id : r.get("regulationId").split(",")) {
            for (JsonElement e : seed.getAsJsonArray("regulations")) {
                JsonObject regulation = e.getAsJsonObject();
                if (regulation.get("regulationId").getAsString().equals(id.trim())) {
                    String base = r.filesBase + "regulation/" + id.trim();
                    result.add(map("regulationId", id.trim(), "title", regulation.get("title").getAsString(),
                            "voiceRes", base + ".wav", "videoRes", base + ".avi", "photoRes", base + ".png"));
                }
            }
        }
        return result.isEmpty() ? reply(1, "没有该交通法规", null) : reply(0, "ok", result);
    }

    private Object facilities(String location) {
        JsonObject facilities = seed.getAsJsonObject("facilities");
        return reply(0, "ok", map("version", facilities.get("version").getAsLong(),
                "facilities", forLocation(facilities.getAsJsonArray("list"), location)));
    }

    private Object edogData(String blocks) {
        Map<String, Long> wanted;
        try {
            wanted = blocks(blocks);
        } catch (RuntimeException e) {
            return reply(1, "区块参数错误", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, Long> block : wanted.entrySet()) {
            JsonArray edogs = new JsonArray();
            long version = 0;
            for (JsonElement e : seed.getAsJsonArray("edogs")) {
                JsonObject edog = e.getAsJsonObject();
                String hash = geoHash(edog.get("lat").getAsDouble(), edog.get("lon").getAsDouble(), block.getKey().length());
                if (hash.equals(block.getKey())) {
                    edogs.add(edog);
                    version = Math.max(version, edog.get("version").getAsLong());
                }
            }
            if (version > block.getValue()) {
                data.put(block.getKey(), map("version", version, "edogs", edogs));
            }
        }
        return reply(0, "ok", data);
    }

    private Object trafficUpload(Request r) {
        if (r.uploads.isEmpty()) {
            return reply(1, "没有图片文件", null);
        }
        Map<String, Object> report = map("reportId", trafficReports.size() + 1, "lat", r.get("lat"), "lon", r.get("lon"),
                "userId", r.get("userId"), "location", r.get("location"), "type", r.get("type"),
                "picture", store("traffic", r.uploads.get(0), r), "time", System.currentTimeMillis());
        trafficReports.add(report);
        return reply(0, "上传成功", map("reportId", report.get("reportId"), "picture", report.get("picture")));
    }
}

// Stand-in backend for the app's tests and start command: answers the app's /App/... API
// (paths of util/Config.java) from in-memory state seeded from stubs/server/data.json.
// It is also a plain stand-in for WeChat's sign-in API (Config.WEIXIN_IP: /sns/oauth2/access_token
// and /sns/userinfo), answered from the WeChat accounts listed under "wechat" in data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject db;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();          // "type:mobile" -> code
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>(); // mobile -> last code
    private final Map<String, Integer> tokens = new HashMap<>();        // token -> uid (0 before login)
    private final Map<Integer, String> uploads = new HashMap<>();       // upload id -> pic path
    private final Map<String, byte[]> files = new HashMap<>();          // pic path -> bytes
    private final Map<Integer, Set<String>> read = new HashMap<>();     // uid -> "type:id"
    private final Map<Integer, Set<String>> deleted = new HashMap<>();  // uid -> "type:id"
    private final Map<String, String> weChatTokens = new HashMap<>();   // WeChat access_token -> openid
    private int nextUpload = 1;

    private StubServer(int port, JsonObject db) throws IOException {
        this.db = db;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        String file = System.getProperty("stub.data", "stubs/server/data.json");
        JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        fixTimes(db, Instant.now().getEpochSecond());
        return new StubServer(port, db);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String lastVerifyCode(String mobile) {
        return lastCodes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on port " + s.port());
    }

    /** Seed times below 0 are seconds before the server started. */
    private static void fixTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) fixTimes(x, now);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (en.getKey().endsWith("_time") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()
                        && v.getAsLong() < 0) {
                    en.setValue(new com.google.gson.JsonPrimitive(now + v.getAsLong()));
                } else {
                    fixTimes(v, now);
                }
            }
        }
    }

    // ---------------------------------------------------------------- transport

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/Uploads/")) {
                serveFile(ex, path);
            } else if (path.startsWith("/agreement/")) {
                JsonObject a = agreement(path.substring("/agreement/".length()));
                if (a == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String html = "<html><head><meta charset=\"utf-8\"><title>" + s(a, "title") + "</title></head><body><h3>"
                            + s(a, "title") + "</h3><p>" + s(a, "content").replace("\n", "</p><p>") + "</p></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/App/Public/uploads")) {
                json(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonObject b = new JsonObject();
                if (text.startsWith("{")) b = JsonParser.parseString(text).getAsJsonObject();
                String query = ex.getRequestURI().getRawQuery();
                for (String kv : query == null ? new String[0] : query.split("&")) {
                    String[] p = kv.split("=", 2);
                    b.addProperty(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
                String token = ex.getRequestHeaders().getFirst("token");
                JsonObject r = api(path, b, token == null ? "" : token, base(ex));
                if (r == null) {
                    r = reply(404, "接口不存在");
                }
                json(ex, r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, reply(500, "服务器错误: " + e));
        }
    }

    private static String base(HttpExchange ex) {
        URI u = ex.getRequestURI();
        if (u.getHost() != null) return u.getScheme() + "://" + u.getRawAuthority();
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    private void json(HttpExchange ex, JsonObject r) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = files.get(path);
        if (bytes == null && path.startsWith("/Uploads/seed/")) {
            bytes = placeholder(path);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        send(ex, 200, type != null ? type : "application/octet-stream", bytes);
    }

    /** Seed pictures have no bytes: a plain PNG whose colour follows the name. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 240, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonObject upload(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at >= 0) {
            String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                if (head.contains("name=\"file\"")) {
                    byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                    if (data.length == 0) break;
                    String ext = "jpg";
                    int fn = head.indexOf("filename=\"");
                    if (fn >= 0) {
                        String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
                        String e = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
                        if (e.matches("[a-z0-9]{1,5}")) ext = e;
                    }
                    int id = nextUpload++;
                    String pic = "/Uploads/" + id + "." + ext;
                    files.put(pic, data);
                    uploads.put(id, pic);
                    JsonObject r = reply(200, "上传成功");
                    r.addProperty("id", id);
                    r.addProperty("pic", pic);
                    r.addProperty("message", "上传成功");
                    return r;
                }
                pos = next;
            }
        }
        JsonObject r = reply(0, "上传失败，未收到图片");
        r.addProperty("message", "上传失败，未收到图片");
        return r;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API

    private JsonObject api(String path, JsonObject b, String token, String base) {
        int uid = i(b, "uid");
        if (uid == 0 && tokens.get(token) != null) uid = tokens.get(token);
        int page = Math.max(i(b, "page"), 1);
        int num = i(b, "num") > 0 ? i(b, "num") : 10;
        switch (path) {
            case "/App/Public/send_token": return sendToken(b);
            case "/App/Public/reg": return register(b);
            case "/App/Public/login": return login(b, token);
            case "/App/Public/getVerify": return getVerify(b);
            case "/App/Public/resetPassword": return resetPassword(b);
            case "/App/Public/saveInfo": return saveInfo(b, uid);
            case "/App/Public/threeLogin": return threeLogin(b, token);
            case "/App/Public/auth_info": {
                JsonObject a = agreement(String.valueOf(i(b, "type")));
                if (a == null) return reply(0, "协议不存在");
                JsonObject res = new JsonObject();
                res.addProperty("url", base + "/agreement/" + i(b, "type"));
                res.addProperty("title", s(a, "title"));
                res.addProperty("content", s(a, "content"));
                return ok("获取成功", res);
            }
            case "/App/Project/projectList": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject p : sorted("projects")) rows.add(proRow(p));
                JsonObject res = new JsonObject();
                if (i(b, "type") == 1) {
                    res.addProperty("msg_count", unread(uid));
                    JsonArray ad = new JsonArray();
                    for (JsonElement e : col("ads")) {
                        JsonObject o = new JsonObject();
                        o.addProperty("imgurl", e.getAsString());
                        ad.add(o);
                    }
                    res.add("ad", ad);
                    for (JsonObject c : sorted("comments")) {
                        JsonObject p = find("projects", i(c, "project_id"));
                        if (i(c, "pid") != 0 || p == null) continue;
                        JsonObject o = new JsonObject();
                        o.addProperty("id", i(c, "id"));
                        o.addProperty("project_id", i(p, "id"));
                        o.addProperty("title", s(p, "title"));
                        o.addProperty("content", s(c, "content"));
                        o.addProperty("create_time", l(c, "create_time"));
                        res.add("comment", o);
                        break;
                    }
                }
                page(res, "list", rows, page, num);
                return ok("获取成功", res);
            }
            case "/App/Public/search": {
                String k = s(b, "keywords").trim();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject p : sorted("projects")) {
                    if (has(k, s(p, "title"), s(p, "address"), name(i(p, "fz")))) rows.add(proRow(p));
                }
                return paged(rows, page, num);
            }
            case "/App/Project/appindex": {
                int sx = i(b, "sxtype");
                List<JsonObject> rows = new ArrayList<>();
                if (sx == 1) {
                    for (JsonObject c : sorted("comments")) {
                        JsonObject p = find("projects", i(c, "project_id"));
                        if (i(c, "pid") != 0 || p == null) continue;
                        JsonObject o = commentRow(c);
                        o.addProperty("project_id", i(p, "id"));
                        o.addProperty("title", s(p, "title"));
                        o.addProperty("address", s(p, "address"));
                        o.addProperty("project_name", s(p, "title"));
                        o.addProperty("userfz", name(i(p, "fz")));
                        o.addProperty("update_time", l(c, "create_time"));
                        o.add("img", c.get("imgs"));
                        rows.add(o);
                    }
                } else if (sx == 2 || sx == 3) {
                    rows = messages(uid, sx == 2 ? 2 : 1);
                } else if (sx == 4) {
                    for (JsonObject f : sorted("fines")) if (i(f, "uid") == uid) rows.add(fineRow(f));
                }
                JsonObject res = new JsonObject();
                page(res, "list", rows, page, num);
                return ok("获取成功", res);
            }
            case "/App/Project/details": {
                JsonObject p = find("projects", i(b, "id"));
                if (p == null) return reply(0, "项目不存在");
                JsonObject res = proRow(p);
                JsonArray people = new JsonArray();
                for (JsonElement e : p.getAsJsonArray("persons")) {
                    JsonObject u = find("users", e.getAsInt());
                    if (u == null) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("username", s(u, "username"));
                    o.addProperty("title", shenFen(u));
                    o.addProperty("mobile", s(u, "mobile"));
                    people.add(o);
                }
                res.add("person_list", people);
                return ok("获取成功", res);
            }
            case "/App/Project/userType": return ok("获取成功", col("user_types"));
            case "/App/Project/board": return ok("获取成功", col("board"));
            case "/App/Project/comment_list": {
                long now = Instant.now().getEpochSecond();
                long[] spans = {0, 3 * 86400L, 7 * 86400L, 30 * 86400L, 90 * 86400L};
                int lt = i(b, "long_time");
                int type = i(b, "user_type");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : sorted("comments")) {
                    if (i(c, "project_id") != i(b, "project_id") || i(c, "pid") != 0) continue;
                    JsonObject u = find("users", i(c, "uid"));
                    if (type != 0 && (u == null || i(u, "user_type") != type)) continue;
                    if (lt > 0 && lt < spans.length && l(c, "create_time") < now - spans[lt]) continue;
                    rows.add(commentRow(c));
                }
                if (i(b, "sort") == 2) java.util.Collections.reverse(rows);
                return paged(rows, page, num);
            }
            case "/App/Project/comment": {
                JsonObject p = find("projects", i(b, "project_id"));
                if (p == null) return reply(0, "项目不存在");
                if (find("users", uid) == null) return reply(0, "请先登录");
                if (s(b, "content").trim().isEmpty()) return reply(0, "请输入评论内容");
                int pid = i(b, "pid");
                JsonObject parent = find("comments", pid);
                if (pid != 0 && (parent == null || i(parent, "project_id") != i(p, "id"))) return reply(0, "回复的评论不存在");
                JsonObject c = new JsonObject();
                c.addProperty("id", nextCommentId());
                c.addProperty("project_id", i(p, "id"));
                c.addProperty("uid", uid);
                c.addProperty("pid", pid);
                c.addProperty("content", s(b, "content"));
                c.add("imgs", pics(s(b, "imgarr")));
                c.addProperty("create_time", Instant.now().getEpochSecond());
                col("comments").add(c);
                JsonObject r = reply(200, "评论成功");
                r.addProperty("id", i(c, "id"));
                return r;
            }
            case "/App/Project/edit_comment": {
                String from = find("comments", i(b, "id")) != null ? "comments" : "posts";
                JsonObject c = find(from, i(b, "id"));
                if (c == null) return reply(0, "内容不存在");
                if (i(c, "uid") != uid) return reply(0, "无权修改");
                if (s(b, "content").trim().isEmpty()) return reply(0, "请输入内容");
                JsonObject p = find("projects", i(b, "project_id"));
                if (from.equals("posts")) {
                    if (p != null) c.addProperty("project_id", i(p, "id"));
                    c.addProperty("user_type", s(b, "user_type").isEmpty() ? "all" : s(b, "user_type"));
                }
                c.addProperty("content", s(b, "content"));
                if (!s(b, "imgarr").isEmpty()) c.add("imgs", pics(s(b, "imgarr")));
                return reply(200, "修改成功");
            }
            case "/App/Project/del_comment": {
                String from = find("comments", i(b, "id")) != null ? "comments" : "posts";
                JsonObject c = find(from, i(b, "id"));
                if (c == null) return reply(0, "内容不存在");
                if (uid != 0 && i(c, "uid") != uid) return reply(0, "无权删除");
                col(from).remove(c);
                for (JsonObject son : list("comments")) if (i(son, "pid") == i(c, "id")) col("comments").remove(son);
                return reply(200, "删除成功");
            }
            case "/App/Project/daily_list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : sorted("signs")) {
                    JsonObject p = find("projects", i(g, "project_id"));
                    JsonObject u = find("users", i(g, "uid"));
                    if (p == null || u == null || (i(b, "type") == 2 && i(g, "uid") != uid)) continue;
                    if (!inRange(l(g, "create_time"), s(b, "start_time"), s(b, "end_time"))) continue;
                    if (!has(s(b, "title").trim(), s(p, "title"), s(p, "address"), s(u, "username"), s(g, "content"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", i(g, "id"));
                    o.addProperty("create_time", l(g, "create_time"));
                    o.addProperty("shen_fen", shenFen(u));
                    o.addProperty("username", s(u, "username"));
                    o.addProperty("title", s(p, "title"));
                    o.addProperty("address", s(p, "address"));
                    o.addProperty("content", s(g, "content"));
                    o.addProperty("can_publish", i(g, "uid") == uid ? 1 : 0);
                    o.add("imgarr", g.get("imgs"));
                    rows.add(o);
                }
                return paged(rows, page, num);
            }
            case "/App/Public/user_sign": {
                JsonObject p = find("projects", i(b, "project_id"));
                if (find("users", uid) == null) return reply(0, "请先登录");
                if (p == null) return reply(0, "未找到该项目，请扫描项目二维码");
                JsonObject g = new JsonObject();
                g.addProperty("id", nextId("signs"));
                g.addProperty("uid", uid);
                g.addProperty("project_id", i(p, "id"));
                g.addProperty("content", "");
                g.add("imgs", new JsonArray());
                g.addProperty("create_time", Instant.now().getEpochSecond());
                col("signs").add(g);
                JsonObject r = reply(200, "签到成功");
                r.addProperty("comment_id", i(g, "id"));
                return r;
            }
            case "/App/Project/add_sign": {
                JsonObject g = find("signs", i(b, "comment_id"));
                if (g == null) return reply(0, "签到记录不存在");
                if (uid != 0 && i(g, "uid") != uid) return reply(0, "只能补充自己的签到");
                JsonArray imgs = pics(s(b, "imgarr"));
                if (imgs.size() == 0) return reply(0, "请上传图片");
                g.addProperty("content", s(b, "content"));
                g.add("imgs", imgs);
                return reply(200, "提交成功");
            }
            case "/App/Project/userInfo": {
                JsonObject u = find("users", uid);
                if (u == null) return reply(0, "用户不存在");
                JsonObject o = new JsonObject();
                o.addProperty("username", s(u, "username"));
                o.addProperty("image", s(u, "image"));
                o.addProperty("balance", s(u, "balance"));
                o.addProperty("mobile", s(u, "mobile"));
                return ok("获取成功", o);
            }
            case "/App/Project/fakuan": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject f : sorted("fines")) {
                    JsonObject p = find("projects", i(f, "project_id"));
                    if (p == null || (i(b, "type") == 2 && i(f, "uid") != uid)) continue;
                    if (!inRange(l(f, "create_time"), s(b, "start_time"), s(b, "end_time"))) continue;
                    if (!has(s(b, "title").trim(), s(p, "title"), s(p, "address"), s(f, "remark"),
                            name(i(f, "uid")), name(i(f, "inspector")))) continue;
                    rows.add(fineRow(f));
                }
                return paged(rows, page, num);
            }
            case "/App/Project/my_publish": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject c : list("comments")) if (i(c, "uid") == uid && i(c, "pid") == 0) mine.add(c);
                for (JsonObject c : list("posts")) if (i(c, "uid") == uid) mine.add(c);
                mine.sort(NEWEST);
                long now = Instant.now().getEpochSecond();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : mine) {
                    JsonObject p = find("projects", i(c, "project_id"));
                    if (p == null || !inRange(l(c, "create_time"), s(b, "start_time"), s(b, "end_time"))) continue;
                    JsonObject o = commentRow(c);
                    o.addProperty("project_id", i(p, "id"));
                    o.addProperty("title", s(p, "title"));
                    o.addProperty("address", s(p, "address"));
                    o.addProperty("is_out", now - l(c, "create_time") > 86400 ? 1 : 0);
                    rows.add(o);
                }
                return paged(rows, page, num);
            }
            case "/App/Project/my_comment": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : sorted("comments")) {
                    JsonObject p = find("projects", i(c, "project_id"));
                    if (p == null || i(c, "uid") != uid) continue;
                    if (!inRange(l(c, "create_time"), s(b, "start_time"), s(b, "end_time"))) continue;
                    JsonObject o = commentRow(c);
                    o.addProperty("project_id", i(p, "id"));
                    o.addProperty("title", s(p, "title"));
                    rows.add(o);
                }
                return paged(rows, page, num);
            }
            case "/App/Public/my_message": {
                if (find("users", uid) == null) return reply(0, "用户不存在");
                JsonObject res = new JsonObject();
                page(res, "system_list", messages(uid, 3), page, num);
                page(res, "sign_list", messages(uid, 1), page, num);
                page(res, "message", messages(uid, 2), page, num);
                return ok("获取成功", res);
            }
            case "/App/Public/is_read":
            case "/App/Public/del_message": {
                if (i(b, "type") < 1 || i(b, "type") > 3) return reply(0, "消息类型错误");
                String key = i(b, "type") + ":" + i(b, "id");
                boolean found = false;
                for (JsonObject m : messages(uid, i(b, "type"))) found |= (i(m, "type") + ":" + i(m, "id")).equals(key);
                if (!found) return reply(0, "消息不存在");
                boolean del = path.endsWith("del_message");
                (del ? deleted : read).computeIfAbsent(uid, x -> new HashSet<>()).add(key);
                return reply(200, del ? "删除成功" : "已读");
            }
            case "/App/Public/user_message": {
                JsonObject p = find("projects", i(b, "project_id"));
                if (find("users", uid) == null) return reply(0, "请先登录");
                if (p == null) return reply(0, "请选择项目");
                if (s(b, "content").trim().isEmpty()) return reply(0, "请输入内容");
                String to = s(b, "user_type").isEmpty() ? "all" : s(b, "user_type");
                if (!to.equals("all") && find("user_types", i(b, "user_type")) == null) return reply(0, "接收人类别不存在");
                JsonObject m = new JsonObject();
                m.addProperty("id", nextCommentId());
                m.addProperty("uid", uid);
                m.addProperty("project_id", i(p, "id"));
                m.addProperty("user_type", to);
                m.addProperty("content", s(b, "content"));
                m.add("imgs", pics(s(b, "imgarr")));
                m.addProperty("create_time", Instant.now().getEpochSecond());
                col("posts").add(m);
                return reply(200, "发布成功");
            }
            case "/App/Public/user_price": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : sorted("money")) {
                    if (i(m, "uid") != uid || !inRange(l(m, "create_time"), s(b, "start_time"), s(b, "end_time"))) continue;
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"id", "price", "create_time", "type", "remark"}) o.add(k, m.get(k));
                    rows.add(o);
                }
                return paged(rows, page, num);
            }
            case "/App/Project/project_gongxu": {
                JsonObject p = find("projects", i(b, "id"));
                if (p == null) return reply(0, "项目不存在");
                List<JsonObject> done = new ArrayList<>();
                JsonArray noend = new JsonArray();
                for (JsonElement e : p.getAsJsonArray("gongxu")) {
                    JsonObject g = e.getAsJsonObject();
                    if (g.has("end_time")) {
                        done.add(g);
                    } else {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", i(g, "id"));
                        o.addProperty("title", s(g, "title"));
                        noend.add(o);
                    }
                }
                done.sort(Comparator.comparingLong(g -> l(g, "end_time")));
                JsonArray end = new JsonArray();
                for (JsonObject g : done) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", i(g, "id"));
                    o.addProperty("title", s(g, "title"));
                    o.addProperty("update_time", l(g, "end_time"));
                    o.addProperty("end_time", l(g, "end_time"));
                    end.add(o);
                }
                JsonObject data = new JsonObject();
                data.add("end_list", end);
                data.add("noend_list", noend);
                JsonObject r = reply(200, "获取成功");
                r.add("data", data);
                return r;
            }
            case "/App/Project/addend_gongxu": {
                JsonObject p = find("projects", i(b, "id"));
                if (p == null) return reply(0, "项目不存在");
                for (JsonElement e : p.getAsJsonArray("gongxu")) {
                    JsonObject g = e.getAsJsonObject();
                    if (i(g, "id") != i(b, "gongxu_id")) continue;
                    if (g.has("end_time")) return reply(0, "该工序已确认");
                    g.addProperty("end_time", Instant.now().getEpochSecond());
                    return reply(200, "已确认工序: " + s(g, "title"));
                }
                return reply(0, "工序不存在");
            }
            // Only the code parameter is checked; WeChat's access_token endpoint also requires
            // appid, secret and grant_type=authorization_code and rejects a request without them,
            // while here those are ignored.
            case "/sns/oauth2/access_token": {
                for (JsonObject a : list("wechat")) {
                    if (!s(a, "code").equals(s(b, "code"))) continue;
                    // A code that matches a data.json account can be exchanged any number of
                    // times, each time for a new token; at WeChat an authorization code works for
                    // one exchange only and soon expires.
                    String t = UUID.randomUUID().toString().replace("-", "");
                    weChatTokens.put(t, s(a, "openid"));
                    JsonObject r = new JsonObject();
                    r.addProperty("access_token", t);
                    // expires_in is fixed at 7200 as at WeChat, but weChatTokens is never pruned,
                    // so a token here stays usable for the server's whole run instead of lapsing
                    // after that many seconds.
                    r.addProperty("expires_in", 7200);
                    r.addProperty("openid", s(a, "openid"));
                    // No refresh_token is returned, unlike WeChat's reply, so the refresh flow
                    // cannot be exercised against this server.
                    r.addProperty("scope", "snsapi_userinfo");
                    return r;
                }
                return weChatError(40029, "invalid code");
            }
            case "/sns/userinfo": {
                for (JsonObject a : list("wechat")) {
                    if (!s(a, "openid").equals(s(b, "openid")) || !s(a, "openid").equals(weChatTokens.get(s(b, "access_token")))) continue;
                    JsonObject r = new JsonObject();
                    // Only these four fields are copied from the account; WeChat's userinfo also
                    // returns province, city, country and privilege, and unionid for linked
                    // accounts.
                    for (String k : new String[]{"openid", "nickname", "sex", "headimgurl"}) r.add(k, a.get(k));
                    return r;
                }
                return weChatError(40001, "invalid credential, access_token is invalid or not latest");
            }
            default: return null;
        }
    }

    private static JsonObject weChatError(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", code);
        r.addProperty("errmsg", msg);
        return r;
    }

    private JsonObject sendToken(JsonObject b) {
        for (JsonObject c : list("clients")) {
            if (s(c, "account").equals(s(b, "account")) && s(c, "password").equals(s(b, "password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, 0);
                JsonObject r = reply(200, "获取成功");
                r.addProperty("token", token);
                return r;
            }
        }
        return reply(0, "接口账号或密码错误");
    }

    private JsonObject register(JsonObject b) {
        String mobile = s(b, "mobile").trim();
        if (s(b, "username").trim().isEmpty() || mobile.isEmpty() || s(b, "password").isEmpty()) return reply(0, "请填写完整信息");
        if (userByMobile(mobile) != null) return reply(0, "该手机号已注册");
        if (!useCode(1, mobile, s(b, "verify"))) return reply(0, "验证码错误");
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId("users"));
        u.addProperty("username", s(b, "username").trim());
        u.addProperty("mobile", mobile);
        u.addProperty("password", s(b, "password"));
        u.addProperty("balance", "0.00");
        u.addProperty("user_type", i(list("user_types").get(0), "id"));
        u.addProperty("image", "");
        u.addProperty("tel_unique", s(b, "tel_unique"));
        u.add("sf", new JsonObject());
        col("users").add(u);
        JsonObject r = reply(200, "注册成功");
        r.addProperty("uid", i(u, "id"));
        return r;
    }

    private JsonObject login(JsonObject b, String token) {
        String account = s(b, "account").trim();
        for (JsonObject u : list("users")) {
            if ((account.equals(s(u, "mobile")) || account.equals(s(u, "username"))) && s(b, "password").equals(s(u, "password"))) {
                int sf = i(b, "sftype");
                if ((sf == 1 || sf == 2) && !s(b, "sf_code").isEmpty()) {
                    for (JsonObject o : list("users")) {
                        if (s(o.getAsJsonObject("sf"), "" + sf).equals(s(b, "sf_code"))) o.getAsJsonObject("sf").remove("" + sf);
                    }
                    if (!u.has("sf")) u.add("sf", new JsonObject());
                    u.getAsJsonObject("sf").addProperty("" + sf, s(b, "sf_code"));
                }
                if (!token.isEmpty()) tokens.put(token, i(u, "id"));
                JsonObject r = reply(200, sf == 1 || sf == 2 ? "绑定并登录成功" : "登录成功");
                r.addProperty("uid", i(u, "id"));
                return r;
            }
        }
        return reply(0, "账号或密码错误");
    }

    private JsonObject threeLogin(JsonObject b, String token) {
        String code = s(b, "sf_code");
        for (JsonObject u : list("users")) {
            if (!code.isEmpty() && code.equals(s(u.getAsJsonObject("sf"), "" + i(b, "sftype")))) {
                if (!token.isEmpty()) tokens.put(token, i(u, "id"));
                JsonObject r = reply(200, "登录成功");
                r.addProperty("uid", i(u, "id"));
                return r;
            }
        }
        return reply(202, "该账号未绑定，请登录绑定");
    }

    private JsonObject getVerify(JsonObject b) {
        String mobile = s(b, "mobile").trim();
        int type = i(b, "type");
        if (mobile.isEmpty()) return reply(0, "请输入手机号码");
        if (type != 1 && type != 2) return reply(0, "验证码类型错误");
        if (type == 1 && userByMobile(mobile) != null) return reply(0, "该手机号已注册");
        if (type == 2 && userByMobile(mobile) == null) return reply(0, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("verify code for " + mobile + ": " + code);
        return reply(200, "验证码已发送");
    }

    private JsonObject resetPassword(JsonObject b) {
        String mobile = s(b, "mobile").trim();
        JsonObject u = userByMobile(mobile);
        if (u == null) return reply(0, "该手机号未注册");
        if (s(b, "password").isEmpty()) return reply(0, "请输入新密码");
        if (i(b, "type") == 2 && !s(b, "password").equals(s(b, "repassword"))) return reply(0, "两次密码输入不同");
        if (!useCode(2, mobile, s(b, "verify"))) return reply(0, "验证码错误");
        u.addProperty("password", s(b, "password"));
        return reply(200, "密码修改成功");
    }

    private JsonObject saveInfo(JsonObject b, int uid) {
        JsonObject u = find("users", uid);
        if (u == null) return reply(0, "用户不存在");
        if (i(b, "type") == 1) {
            String mobile = s(b, "mobile").trim();
            if (mobile.isEmpty()) return reply(0, "请输入新手机号码");
            if (userByMobile(mobile) != null) return reply(0, "该手机号已注册");
            if (!useCode(1, mobile, s(b, "verify"))) return reply(0, "验证码错误");
            u.addProperty("mobile", mobile);
            return reply(200, "手机号修改成功");
        } else if (i(b, "type") == 2) {
            String pic = uploads.get(i(b, "icon"));
            if (pic == null) return reply(0, "图片不存在，请重新上传");
            u.addProperty("image", pic);
            return reply(200, "头像修改成功");
        }
        return reply(0, "修改类型错误");
    }

    // ---------------------------------------------------------------- rows

    private JsonObject proRow(JsonObject p) {
        int count = 0;
        for (JsonObject c : list("comments")) if (i(c, "project_id") == i(p, "id")) count++;
        String jinDu = "未开工";
        long last = Long.MIN_VALUE;
        for (JsonElement e : p.getAsJsonArray("gongxu")) {
            JsonObject g = e.getAsJsonObject();
            if (g.has("end_time") && l(g, "end_time") >= last) {
                last = l(g, "end_time");
                jinDu = s(g, "title");
            }
        }
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "address", "descriptions", "style", "house_type", "create_time"}) o.add(k, p.get(k));
        o.addProperty("comment_count", count);
        o.addProperty("jin_du", jinDu);
        o.add("img", p.get("images"));
        o.add("imgarr", p.get("images"));
        return o;
    }

    /** A project comment or a published message, with its replies in son_list. */
    private JsonObject commentRow(JsonObject c) {
        JsonObject u = find("users", i(c, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("id", i(c, "id"));
        o.addProperty("username", name(i(c, "uid")));
        o.addProperty("icon", u == null ? "" : s(u, "image"));
        o.addProperty("content", s(c, "content"));
        o.addProperty("create_time", l(c, "create_time"));
        o.add("imgarr", c.get("imgs"));
        List<JsonObject> sons = new ArrayList<>();
        for (JsonObject son : list("comments")) if (i(son, "pid") == i(c, "id") && c.has("pid")) sons.add(son);
        sons.sort(NEWEST.reversed());
        JsonArray sl = new JsonArray();
        for (JsonObject son : sons) {
            JsonObject su = find("users", i(son, "uid"));
            JsonObject so = new JsonObject();
            so.addProperty("id", i(son, "id"));
            so.addProperty("username", name(i(son, "uid")));
            so.addProperty("icon", su == null ? "" : s(su, "image"));
            so.addProperty("content", s(son, "content"));
            so.addProperty("create_time", l(son, "create_time"));
            sl.add(so);
        }
        o.add("son_list", sl);
        return o;
    }

    private JsonObject fineRow(JsonObject f) {
        JsonObject p = find("projects", i(f, "project_id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", i(f, "id"));
        o.addProperty("create_time", l(f, "create_time"));
        o.addProperty("remark", s(f, "remark"));
        o.addProperty("price", s(f, "price"));
        o.addProperty("title", p == null ? "" : s(p, "title"));
        o.addProperty("address", p == null ? "" : s(p, "address"));
        o.addProperty("username", name(i(f, "inspector")));
        return o;
    }

    /** The user's messages of one kind: 1 sign-ins on their projects, 2 messages sent to them, 3 notices. */
    private List<JsonObject> messages(int uid, int type) {
        JsonObject me = find("users", uid);
        List<JsonObject> rows = new ArrayList<>();
        if (me == null) return rows;
        Set<String> seen = read.getOrDefault(uid, new HashSet<>());
        Set<String> gone = deleted.getOrDefault(uid, new HashSet<>());
        String col = type == 1 ? "signs" : type == 2 ? "posts" : "notices";
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());
        for (JsonObject m : sorted(col)) {
            String key = type + ":" + i(m, "id");
            JsonObject p = find("projects", i(m, "project_id"));
            if (gone.contains(key)) continue;
            if (type == 1 && (p == null || i(m, "uid") == uid || !p.getAsJsonArray("persons").contains(new com.google.gson.JsonPrimitive(uid)))) continue;
            if (type == 2 && (p == null || i(m, "uid") == uid
                    || !(s(m, "user_type").equals("all") || s(m, "user_type").equals("" + i(me, "user_type"))))) continue;
            if (type == 3 && i(m, "uid") != 0 && i(m, "uid") != uid) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", i(m, "id"));
            o.addProperty("type", type);
            o.addProperty("project_id", p == null ? 0 : i(p, "id"));
            o.addProperty("project_name", p == null ? "" : s(p, "title"));
            o.addProperty("userfz", p == null ? "" : name(i(p, "fz")));
            o.addProperty("username", type == 3 ? "" : name(i(m, "uid")));
            o.addProperty("title", type == 3 ? s(m, "title") : s(p, "title"));
            o.addProperty("address", p == null ? "" : s(p, "address"));
            String content = s(m, "content");
            if (type == 1 && content.isEmpty()) content = name(i(m, "uid")) + " 已在项目签到";
            o.addProperty("content", content);
            o.addProperty("create_time", l(m, "create_time"));
            o.addProperty("update_time", l(m, "create_time"));
            o.addProperty("times", fmt.format(Instant.ofEpochSecond(l(m, "create_time"))));
            o.addProperty("is_see", seen.contains(key) ? 1 : 0);
            o.addProperty("see_person", "");
            JsonArray imgs = m.has("imgs") ? m.getAsJsonArray("imgs") : new JsonArray();
            o.add("img", imgs);
            o.add("imgarr", imgs);
            rows.add(o);
        }
        return rows;
    }

    private int unread(int uid) {
        int n = 0;
        for (int t = 1; t <= 3; t++) for (JsonObject m : messages(uid, t)) if (i(m, "is_see") == 0) n++;
        return n;
    }

    // ---------------------------------------------------------------- helpers

    private static final Comparator<JsonObject> NEWEST =
            Comparator.comparingLong((JsonObject o) -> l(o, "create_time")).thenComparingInt(o -> i(o, "id")).reversed();

    private JsonArray col(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : col(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> sorted(String name) {
        List<JsonObject> out = list(name);
        out.sort(NEWEST);
        return out;
    }

    private JsonObject find(String name, int id) {
        for (JsonElement e : col(name)) if (i(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    private int nextId(String name) {
        int max = 0;
        for (JsonObject o : list(name)) max = Math.max(max, i(o, "id"));
        return max + 1;
    }

    /** Comments and published messages share one id space, so del_comment finds either. */
    private int nextCommentId() {
        return Math.max(nextId("comments"), nextId("posts"));
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : list("users")) if (s(u, "mobile").equals(mobile)) return u;
        return null;
    }

    private String name(int uid) {
        JsonObject u = find("users", uid);
        return u == null ? "" : s(u, "username");
    }

    private String shenFen(JsonObject u) {
        JsonObject t = find("user_types", i(u, "user_type"));
        return t == null ? "" : s(t, "title");
    }

    private JsonObject agreement(String type) {
        for (JsonObject a : list("agreements")) if (("" + i(a, "type")).equals(type)) return a;
        return null;
    }

    private boolean useCode(int type, String mobile, String code) {
        String want = codes.get(type + ":" + mobile);
        if (want == null || !want.equals(code.trim())) return false;
        codes.remove(type + ":" + mobile);
        return true;
    }

    /** Upload ids "12,15" to their picture paths; unknown ids are skipped. */
    private JsonArray pics(String ids) {
        JsonArray a = new JsonArray();
        for (String id : ids.split(",")) {
            try {
                String pic = uploads.get(Integer.parseInt(id.trim()));
                if (pic != null) a.add(pic);
            } catch (NumberFormatException ignored) {
            }
        }
        return a;
    }

    /** Page 1 is always present (maybe empty); a later page past the end is left out. */
    private static void page(JsonObject target, String key, List<JsonObject> rows, int page, int num) {
        int from = (page - 1) * num;
        if (from >= rows.size() && page > 1) return;
        JsonArray a = new JsonArray();
        for (int k = from; k < Math.min(rows.size(), from + num); k++) a.add(rows.get(k));
        target.add(key, a);
    }

    private static JsonObject paged(List<JsonObject> rows, int page, int num) {
        JsonObject r = reply(200, "获取成功");
        page(r, "result", rows, page, num);
        return r;
    }

    private static boolean has(String q, String... fields) {
        if (q.isEmpty()) return true;
        for (String f : fields) if (f.contains(q)) return true;
        return false;
    }

    private static boolean inRange(long t, String start, String end) {
        Long a = day(start, 0);
        Long z = day(end, 1);
        return (a == null || t >= a) && (z == null || t < z);
    }

    /** "YYYY-M-D" to the epoch second at the start of that day (plus days); null when blank or unreadable. */
    private static Long day(String s, int plus) {
        String[] p = s.trim().split("-");
        if (p.length != 3) return null;
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]))
                    .plusDays(plus).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject reply(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject ok(String msg, JsonElement result) {
        JsonObject r = reply(200, msg);
        r.add("result", result);
        return r;
    }

    private static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || !e.isJsonPrimitive()) return 0;
        try {
            return e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : Integer.parseInt(e.getAsString().trim());
        } catch (RuntimeException x) {
            return 0;
        }
    }

    private static long l(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsLong();
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }
}

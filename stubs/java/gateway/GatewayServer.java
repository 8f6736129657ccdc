/*
 * Stand-in for the app's gateway server (Urls.SERVER plus the paths in netapi/Urls.java) and, on the
 * same port, for Aliyun OSS (see Oss.java). It is not the real service: a small working replacement
 * that listens on 127.0.0.1, answers from gateway-data.json beside it (chains and stores, home rows,
 * products, the mine menu, config values) and keeps users, tokens, SMS codes, uploaded objects and
 * image copies in memory. Replies are HTTP 200 with {"meta":{"code","msg"},"data"}; the raw token
 * comes in the Authorization header. SMS and requests are printed to stdout.
 */
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayServer {

    static final String SUCCESS = "SUCCESS";
    static final String ERROR = "ERROR";
    static final String PARAMETER_ERROR = "PARAMETER_ERROR";
    static final String UNAUTHORIZED = "UNAUTHORIZED";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /** Calls that need no token; every other route needs a signed-in user. */
    private static final Set<String> OPEN = Set.of("POST /sms/sms", "POST /passport/sign-in", "GET /jyb-app/config");

    private final JSONObject data;
    private final Oss oss;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();          // by phone
    private final Map<String, Session> sessions = new HashMap<>();    // by token
    private final Map<String, Sms> smsOutbox = new HashMap<>();       // last code sent, by phone
    private final Map<String, List<String>> imageCopies = new HashMap<>(); // oss paths, by record id
    private int nextUserId = 10001;
    private HttpServer server;
    private ExecutorService executor;

    public GatewayServer() {
        try (InputStream in = GatewayServer.class.getResourceAsStream("gateway-data.json")) {
            if (in == null) {
                throw new IllegalStateException("gateway/gateway-data.json is not on the class path");
            }
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        oss = new Oss(data.getJSONObject("oss"));
        routes.put("POST /sms/sms", (u, q, b) -> sendSms(b));
        routes.put("POST /passport/sign-in", (u, q, b) -> signIn(b));
        routes.put("GET /jyb-app/config", (u, q, b) -> config(u));
        routes.put("GET /jyb-app/settings", (u, q, b) -> settings(u));
        routes.put("POST /jyb-app/settings", (u, q, b) -> register(u, b));
        routes.put("PATCH /jyb-app/settings", (u, q, b) -> patchSettings(u, b));
        routes.put("GET /jyb-app/companies", (u, q, b) -> companies());
        routes.put("GET /jyb-app/stores", (u, q, b) -> stores(q));
        routes.put("GET /jyb-app/home/new", (u, q, b) -> ok(obj("rows", data.getJSONArray("home_rows")), "ok"));
        routes.put("GET /jyb-app/home/products", (u, q, b) -> products(q));
        routes.put("GET /jyb-app/me", (u, q, b) -> me(u));
        routes.put("GET /passport/oss-ticket", (u, q, b) -> ok(obj("Credentials", oss.issue()), "ok"));
        routes.put("POST /jyb-app/oss/image/copy", (u, q, b) -> imageCopy(b));
    }

    // ---- API for tests and the start command ----

    /** Listens on 127.0.0.1:port; port 0 takes a free port (see port()). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        log("listening on http://127.0.0.1:" + port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        Sms sms = smsOutbox.get(phone);
        return sms == null ? null : sms.code;
    }

    /**
     * A user signed in without the SMS step: created when new, given a new token (returned). With
     * withStore the user is registered, as the first-time staff form does, at the first store of the
     * first chain in the data file, named 店员 plus the phone's last four digits.
     */
    public synchronized String signedInUser(String phone, boolean withStore) {
        User user = users.computeIfAbsent(phone, this::newUser);
        if (withStore) {
            JSONObject chain = data.getJSONArray("chains").getJSONObject(0);
            user.companyId = chain.getInteger("id");
            user.branchId = chain.getInteger("branch_id");
            user.storeId = chain.getJSONArray("stores").getJSONObject(0).getInteger("id");
            user.name = "店员" + phone.substring(phone.length() - 4);
        }
        return newSession(user);
    }

    /** The config values /jyb-app/config answers with; a test may change them. */
    public JSONObject config() {
        return data.getJSONObject("config");
    }

    /** The rows /jyb-app/home/new answers with; a test may change them. */
    public JSONArray homeRows() {
        return data.getJSONArray("home_rows");
    }

    /** The OSS values (buckets, ticket_valid_seconds) tickets and uploads are checked by; a test may change them. */
    public JSONObject oss() {
        return data.getJSONObject("oss");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/sms/") && !path.startsWith("/passport/") && !path.startsWith("/jyb-app/")) {
                oss.handle(ex, "127.0.0.1:" + port());
                return;
            }
            String route = ex.getRequestMethod() + " " + path;
            byte[] body = ex.getRequestBody().readAllBytes();
            String query = ex.getRequestURI().getRawQuery();
            log(route + (query == null ? "" : "?" + URLDecoder.decode(query, StandardCharsets.UTF_8))
                    + (body.length == 0 ? "" : " " + new String(body, StandardCharsets.UTF_8)));
            Endpoint endpoint = routes.get(route);
            int status = 200;
            JSONObject reply;
            if (endpoint == null) {
                status = 404;
                reply = reply("NOT_FOUND", "接口不存在", null);
            } else {
                reply = serve(endpoint, OPEN.contains(route), ex.getRequestHeaders().getFirst("Authorization"),
                        query(query), body);
            }
            log("  -> " + reply.getJSONObject("meta").getString("code") + " " + reply.getJSONObject("meta").getString("msg"));
            byte[] out = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject serve(Endpoint endpoint, boolean open, String token, Map<String, String> query, byte[] body) {
        try {
            Session session = token == null ? null : sessions.get(token);
            if (session != null && System.currentTimeMillis() > session.expiresAt) {
                sessions.remove(token);
                session = null;
            }
            if (session == null && !open) {
                return reply(UNAUTHORIZED, "登录已失效，请重新登录", null);
            }
            JSONObject json = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            if (json == null) {
                throw new Fail(PARAMETER_ERROR, "请求参数格式错误");
            }
            return endpoint.serve(session == null ? null : session.user, query, json);
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), null);
        } catch (JSONException | NumberFormatException | ClassCastException e) {
            return reply(PARAMETER_ERROR, "请求参数格式错误", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return reply("INTERNAL_SERVER_ERROR", "服务器内部错误", null);
        }
    }

    // ---- endpoints ----

    private JSONObject sendSms(JSONObject body) throws Fail {
        String phone = phone(body);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        long validSeconds = data.getJSONObject("sms").getLongValue("code_valid_seconds");
        smsOutbox.put(phone, new Sms(code, System.currentTimeMillis() + validSeconds * 1000));
        log("SMS to " + phone + ": 您的验证码是" + code + "，" + validSeconds / 60 + "分钟内有效。");
        return ok(null, "验证码已发送");
    }

    private JSONObject signIn(JSONObject body) throws Fail {
        String phone = phone(body);
        String code = text(body, "safe_code");
        if (code.isEmpty()) {
            throw new Fail(PARAMETER_ERROR, "请输入验证码");
        }
        Sms sms = smsOutbox.get(phone);
        if (sms == null || sms.used || !sms.code.equals(code)) {
            throw new Fail(ERROR, "验证码错误");
        }
        if (System.currentTimeMillis() > sms.expiresAt) {
            throw new Fail(ERROR, "验证码已过期，请重新获取");
        }
        sms.used = true;
        boolean isNew = !users.containsKey(phone);
        User user = users.computeIfAbsent(phone, this::newUser);
        JSONObject signIn = data.getJSONObject("sign_in");
        return ok(obj("token", newSession(user), "token_expire_in", signIn.getIntValue("token_expire_in"),
                "oauth_flag", signIn.getString("oauth_flag"), "user_id", user.id, "is_new", isNew, "phone", phone), "登录成功");
    }

    private JSONObject config(User user) {
        JSONObject config = new JSONObject(true);
        config.putAll(config());
        config.put("unread_message_count", user == null ? 0 : user.unreadMessageCount);
        return ok(config, "ok");
    }

    private JSONObject settings(User user) {
        JSONObject chain = user.storeId == null ? null : chain(user.companyId, user.branchId);
        JSONObject store = chain == null ? null : storeOf(chain, user.storeId);
        Oss.Stored avatar = user.avatar.isEmpty() ? null : oss.find(user.avatar);
        String avatarUrl = avatar == null ? "" : "http://127.0.0.1:" + port() + "/" + avatar.bucket + "/" + avatar.key;
        JSONObject staff = obj("staff_user_id", String.valueOf(user.id), "name", user.name, "wallet", user.wallet,
                "company", chain == null ? null : obj("id", user.companyId),
                "branch", chain == null ? null : obj("id", user.branchId, "name", chain.getString("name")),
                "store", store == null ? null : obj("id", store.getInteger("id"), "name", store.getString("name")),
                "avatar", obj("thumb", avatarUrl, "large", avatarUrl));
        return ok(obj("phone", user.phone, "staff_info", staff), "ok");
    }

    /** First-time staff registration: name, chain and one of its stores, optional avatar. */
    private JSONObject register(User user, JSONObject body) throws Fail {
        String name = text(body, "name");
        if (name.isEmpty()) {
            throw new Fail(PARAMETER_ERROR, "请输入姓名");
        }
        Integer companyId = id(body, "company_id");
        Integer branchId = id(body, "branch_id");
        Integer storeId = id(body, "store_id");
        checkStore(companyId, branchId, storeId);
        String avatar = avatar(body);
        user.name = name;
        user.companyId = companyId;
        user.branchId = branchId;
        user.storeId = storeId;
        if (!avatar.isEmpty()) {
            user.avatar = avatar;
        }
        return ok(null, "提交成功");
    }

    /** Changes only the fields given and not empty (ids of 0 count as not given). */
    private JSONObject patchSettings(User user, JSONObject body) throws Fail {
        Integer companyId = id(body, "company_id");
        Integer branchId = id(body, "branch_id");
        Integer storeId = id(body, "store_id");
        boolean moveStore = companyId != null || branchId != null || storeId != null;
        if (moveStore) {
            companyId = companyId != null ? companyId : user.companyId;
            branchId = branchId != null ? branchId : user.branchId;
            storeId = storeId != null ? storeId : user.storeId;
            checkStore(companyId, branchId, storeId);
        }
        String avatar = avatar(body);
        if (moveStore) {
            user.companyId = companyId;
            user.branchId = branchId;
            user.storeId = storeId;
        }
        if (!avatar.isEmpty()) {
            user.avatar = avatar;
        }
        if (!text(body, "name").isEmpty()) {
            user.name = text(body, "name");
        }
        if (!text(body, "real_name").isEmpty()) {
            user.realName = text(body, "real_name");
        }
        if (!text(body, "account_type").isEmpty()) {
            user.accountType = text(body, "account_type");
        }
        return ok(null, "修改成功");
    }

    private JSONObject companies() {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("chains")) {
            JSONObject chain = (JSONObject) o;
            list.add(obj("id", chain.getInteger("id"), "branch_id", chain.getInteger("branch_id"), "name", chain.getString("name")));
        }
        return ok(list, "ok");
    }

    private JSONObject stores(Map<String, String> query) throws Fail {
        JSONObject chain = chain(number(query, "company_id", null), number(query, "branch_id", null));
        if (chain == null) {
            throw new Fail(PARAMETER_ERROR, "连锁不存在");
        }
        return ok(page(chain.getJSONArray("stores"), number(query, "page", 1), data.getIntValue("stores_page_size")), "ok");
    }

    /** The products of one tab type, of one factory (none given: all factories), a page at a time. */
    private JSONObject products(Map<String, String> query) throws Fail {
        String type = query.getOrDefault("type", "").trim();
        if (type.isEmpty()) {
            throw new Fail(PARAMETER_ERROR, "缺少产品类型");
        }
        Integer factoryId = number(query, "factory_id", null);
        List<Object> list = new ArrayList<>();
        for (Object o : data.getJSONArray("products")) {
            JSONObject product = (JSONObject) o;
            if (type.equals(product.getString("type")) && (factoryId == null || factoryId.equals(product.getInteger("factory_id")))) {
                JSONObject item = new JSONObject(true);
                item.putAll(product);
                item.remove("type");
                item.remove("factory_id");
                list.add(item);
            }
        }
        return ok(obj("data", page(list, number(query, "page", 1), number(query, "count", 20))), "ok");
    }

    private JSONObject me(User user) {
        JSONObject me = data.getJSONObject("me");
        return ok(obj("wallet_amount", user.wallet, "wallet_policy", me.getString("wallet_policy"),
                "nav", me.getJSONArray("nav"), "cell", me.getJSONArray("cell")), "ok");
    }

    private JSONObject imageCopy(JSONObject body) throws Fail {
        String recordId = text(body, "record_id");
        String ossPath = text(body, "oss_path");
        if (recordId.isEmpty()) {
            throw new Fail(PARAMETER_ERROR, "缺少记录编号");
        }
        if (ossPath.isEmpty() || oss.find(ossPath) == null) {
            throw new Fail(PARAMETER_ERROR, "文件不存在，请重新上传");
        }
        imageCopies.computeIfAbsent(recordId, k -> new ArrayList<>()).add(ossPath);
        return ok(null, "转存成功");
    }

    // ---- helpers ----

    private User newUser(String phone) {
        JSONObject defaults = data.getJSONObject("new_user");
        User user = new User(nextUserId++, phone);
        user.wallet = defaults.getString("wallet");
        user.unreadMessageCount = defaults.getIntValue("unread_message_count");
        return user;
    }

    private String newSession(User user) {
        String token = randomText(32);
        long expiresIn = data.getJSONObject("sign_in").getLongValue("token_expire_in");
        sessions.put(token, new Session(user, System.currentTimeMillis() + expiresIn * 1000));
        return token;
    }

    private JSONObject chain(Integer companyId, Integer branchId) {
        for (Object o : data.getJSONArray("chains")) {
            JSONObject chain = (JSONObject) o;
            if (chain.getInteger("id").equals(companyId) && chain.getInteger("branch_id").equals(branchId)) {
                return chain;
            }
        }
        return null;
    }

    private static JSONObject storeOf(JSONObject chain, Integer storeId) {
        for (Object o : chain.getJSONArray("stores")) {
            if (((JSONObject) o).getInteger("id").equals(storeId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private void checkStore(Integer companyId, Integer branchId, Integer storeId) throws Fail {
        JSONObject chain = chain(companyId, branchId);
        if (chain == null) {
            throw new Fail(PARAMETER_ERROR, "请选择所在连锁");
        }
        if (storeId == null) {
            throw new Fail(PARAMETER_ERROR, "请选择所在门店");
        }
        if (storeOf(chain, storeId) == null) {
            throw new Fail(PARAMETER_ERROR, "所选门店不属于该连锁");
        }
    }

    /** The avatar's OSS object key, "" when not given; it must have been uploaded. */
    private String avatar(JSONObject body) throws Fail {
        String key = text(body, "avatar");
        if (!key.isEmpty() && oss.find(key) == null) {
            throw new Fail(PARAMETER_ERROR, "头像不存在，请重新上传");
        }
        return key;
    }

    private static String phone(JSONObject body) throws Fail {
        String phone = text(body, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(PARAMETER_ERROR, "请输入正确的手机号");
        }
        return phone;
    }

    private static String text(JSONObject body, String key) {
        String value = body.getString(key);
        return value == null ? "" : value.trim();
    }

    /** An id from a body: null when absent, empty or 0. */
    private static Integer id(JSONObject body, String key) {
        String value = text(body, key);
        return value.isEmpty() || Integer.parseInt(value) == 0 ? null : Integer.valueOf(value);
    }

    /** An integer query parameter, or the default when absent or empty; a page or count below 1 is refused. */
    private static Integer number(Map<String, String> query, String key, Integer defaultValue) throws Fail {
        String value = query.getOrDefault(key, "").trim();
        Integer n = value.isEmpty() ? defaultValue : Integer.valueOf(value);
        if ((key.equals("page") || key.equals("count")) && n < 1) {
            throw new Fail(PARAMETER_ERROR, "分页参数错误");
        }
        return n;
    }

    private static JSONArray page(List<Object> list, int page, int size) {
        long from = (long) (page - 1) * size;
        JSONArray out = new JSONArray();
        for (long i = from; i < list.size() && i < from + size; i++) {
            out.add(list.get((int) i));
        }
        return out;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    private static JSONObject ok(Object data, String msg) {
        return reply(SUCCESS, msg, data);
    }

    private static JSONObject reply(String code, String msg, Object data) {
        return obj("meta", obj("code", code, "msg", msg), "data", data);
    }

    static String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        return text.toString();
    }

    static void log(String line) {
        System.out.println("[gateway] " + line);
    }

    private interface Endpoint {
        JSONObject serve(User user, Map<String, String> query, JSONObject body) throws Fail;
    }

    private static final class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class User {
        final int id;
        final String phone;
        String name = "";
        String realName = "";
        String accountType = "";
        String wallet;
        int unreadMessageCount;
        Integer companyId;
        Integer branchId;
        Integer storeId;
        String avatar = "";

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    private static final class Session {
        final User user;
        final long expiresAt;

        Session(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Sms {
        final String code;
        final long expiresAt;
        boolean used;

        Sms(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }
}

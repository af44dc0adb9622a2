package com.galvanex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the SDK's server, which cannot be had. It answers every endpoint that
 * com.galvanex.sdk.api.Requests builds (POST, form-encoded, under "/v1/") with a JSON body, the way
 * RequestsImpl reads it. The registered apps and the goods come from apps.json beside this class;
 * users, codes, roles and orders live in memory. Failures are errorCode 1 with an English message.
 */
public class SdkServer {

    private static final String EMAIL = "^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    private static final long TOKEN_LIFE = 7 * 24 * 3600; // seconds
    private static final String EXPIRED = "Your login has expired, please log in again.";

    /** One account; Gson writes the fields the SDK's UserModel reads. */
    static class User {
        String userId;
        String token;
        String tokenExpire;
        String loginName;
        String email = "";
        int bindStatus;
        int formalBind;
        int status;
        int tpOpen;
        String resetPwdToken = "";
        transient String password = "";
    }

    /** One registered order. */
    static class Order {
        String orderId;
        transient String userId;
        String goodsId;
        float price;
        String unit;
        String czmethod;
        transient boolean confirmed;
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject apps;  // appid -> {appkey, settings}
    private final JsonObject goods; // goodsId -> {price, unit}
    private final Map<String, User> users = new HashMap<>();        // by userId
    private final Map<String, User> guests = new HashMap<>();       // by device id
    private final Map<String, String> codes = new HashMap<>();      // email -> last code sent
    private final Map<String, String> resetTokens = new HashMap<>(); // email -> resetPwdToken
    private final Map<String, Map<String, String>> roles = new HashMap<>(); // userId -> role
    private final Map<String, Order> orders = new HashMap<>();
    private int nextUserId = 100001;
    private int nextOrderId = 1;

    private SdkServer(HttpServer http) throws IOException {
        this.http = http;
        try (Reader r = new InputStreamReader(SdkServer.class.getResourceAsStream("apps.json"), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
            apps = data.getAsJsonObject("apps");
            goods = data.getAsJsonObject("goods");
        }
        http.createContext("/v1/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        InetSocketAddress at = server.http.getAddress();
        System.out.println("SdkServer listening on http://" + at.getAddress().getHostAddress() + ":" + at.getPort());
    }

    /** Binds to the loopback (0 = a free port) and starts serving. */
    public static SdkServer start(int port) throws IOException {
        SdkServer server = new SdkServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A registered app, live: its "appkey" and its "settings" (what init answers); null when unknown. */
    public synchronized JsonObject app(String appId) {
        return apps.getAsJsonObject(appId);
    }

    /** The last code sent to this email, or null. */
    public synchronized String codeFor(String email) {
        return codes.get(email);
    }

    /** The role last submitted for this user (roleId, roleName, zoneId, zoneName, level, vipLevel), or null. */
    public synchronized Map<String, String> role(String userId) {
        return roles.get(userId);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath().substring("/v1/".length());
        JsonObject reply;
        try {
            synchronized (this) {
                reply = answer(path, parse(body));
            }
        } catch (RuntimeException e) {
            reply = fail("Server error: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private JsonObject answer(String path, Map<String, String> p) {
        String appId = p.getOrDefault("appid", "");
        JsonObject app = apps.getAsJsonObject(appId);
        if (path.equals("user/init")) {
            if (app == null || !app.get("appkey").getAsString().equals(p.get("appkey"))) {
                return fail("Unknown app id or app key.");
            }
            return ok(app.getAsJsonObject("settings").deepCopy());
        }
        if (app == null) {
            return fail("Unknown app id.");
        }
        String email = p.getOrDefault("email", "").trim();
        switch (path) {
            case "user/quickreg": {
                String idfa = p.getOrDefault("idfa", "");
                User guest = guests.get(idfa);
                if (guest == null) {
                    guest = newUser();
                    guest.loginName = "Guest" + guest.userId;
                    guests.put(idfa, guest);
                }
                return user(guest);
            }
            case "user/reg": {
                String error = checkNewEmail(email, p.get("password"));
                if (error != null) {
                    return fail(error);
                }
                User user = newUser();
                bindEmail(user, email, p.get("password"));
                return user(user);
            }
            case "user/login": {
                User user = byEmail(email);
                if (user == null) {
                    return fail("No account uses this email.");
                }
                if (!user.password.equals(p.get("password"))) {
                    return fail("Wrong password.");
                }
                return user(user);
            }
            case "user/quicklogin": {
                User user = authed(p);
                return user == null ? fail(EXPIRED) : user(user);
            }
            case "user/bind": {
                User user = authed(p);
                if (user == null) {
                    return fail(EXPIRED);
                }
                String error = checkNewEmail(email, p.get("password"));
                if (error != null) {
                    return fail(error);
                }
                bindEmail(user, email, p.get("password"));
                return user(user);
            }
            case "user/mofpwd": {
                User user = authed(p);
                if (user == null) {
                    return fail(EXPIRED);
                }
                if (!user.password.equals(p.get("oldPassword"))) {
                    return fail("The old password is wrong.");
                }
                return user(newPassword(user, p.get("newPassword")));
            }
            case "user/sendcode": {
                if (byEmail(email) == null) {
                    return fail("No account uses this email.");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email, code);
                System.out.println("SdkServer: verification code for " + email + " is " + code);
                return ok(new JsonObject());
            }
            case "user/confirmcode": {
                String code = codes.get(email);
                if (code == null || !code.equals(p.get("code"))) {
                    return fail("Wrong verification code.");
                }
                String token = newToken();
                resetTokens.put(email, token);
                JsonObject reply = new JsonObject();
                reply.addProperty("resetPwdToken", token);
                return ok(reply);
            }
            case "user/resetpwd": {
                User user = byEmail(email);
                String token = resetTokens.get(email);
                if (user == null || token == null || !token.equals(p.get("resetPwdToken"))) {
                    return fail("The reset link is not valid, please ask for a new code.");
                }
                resetTokens.remove(email);
                return user(newPassword(user, p.get("newPassword")));
            }
            case "user/extdata": {
                Map<String, String> role = new HashMap<>();
                for (String k : new String[]{"roleId", "roleName", "zoneId", "zoneName", "level", "vipLevel"}) {
                    role.put(k, p.getOrDefault(k, ""));
                }
                roles.put(p.getOrDefault("userId", ""), role);
                return ok(new JsonObject());
            }
            case "order/regorder": {
                User user = authed(p);
                if (user == null) {
                    return fail(EXPIRED);
                }
                JsonObject item = goods.getAsJsonObject(p.getOrDefault("goodsId", ""));
                if (item == null) {
                    return fail("unknown goods");
                }
                Order order = new Order();
                order.orderId = "O" + (nextOrderId++);
                order.userId = user.userId;
                order.goodsId = p.get("goodsId");
                order.price = item.get("price").getAsFloat();
                order.unit = item.get("unit").getAsString();
                order.czmethod = p.getOrDefault("czmethod", "");
                orders.put(order.orderId, order);
                return ok(gson.toJsonTree(order).getAsJsonObject());
            }
            case "order/confirmorder": {
                User user = authed(p);
                if (user == null) {
                    return fail(EXPIRED);
                }
                Order order = orders.get(p.getOrDefault("orderId", ""));
                if (order == null || !order.userId.equals(user.userId) || !order.goodsId.equals(p.get("goodsId"))) {
                    return fail("Unknown order.");
                }
                JsonObject reply = ok(gson.toJsonTree(order).getAsJsonObject());
                if (order.confirmed) {
                    // Already delivered: the SDK consumes the purchase but reports nothing.
                    reply.addProperty("errorMessage", "200");
                }
                order.confirmed = true;
                return reply;
            }
            default:
                return fail("Unknown request: " + path);
        }
    }

    /** The user whose current token the request carries, or null. */
    private User authed(Map<String, String> p) {
        User user = users.get(p.getOrDefault("userId", ""));
        return user != null && user.token.equals(p.get("access_token")) ? user : null;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    /** Why this email and password can't make a new account, or null if they can. */
    private String checkNewEmail(String email, String password) {
        if (!email.matches(EMAIL)) {
            return "Please enter a valid email address.";
        }
        if (byEmail(email) != null) {
            return "This email is already in use.";
        }
        if (password == null || password.isEmpty()) {
            return "Please enter a password.";
        }
        return null;
    }

    private User newUser() {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.token = newToken();
        user.tokenExpire = String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_LIFE);
        users.put(user.userId, user);
        return user;
    }

    private static void bindEmail(User user, String email, String password) {
        user.email = email;
        user.password = password;
        user.loginName = email;
        user.bindStatus = 2;
        user.formalBind = 1;
    }

    /** Sets the password and a new token; the old token no longer works. */
    private User newPassword(User user, String password) {
        user.password = password;
        user.token = newToken();
        user.tokenExpire = String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_LIFE);
        return user;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private JsonObject user(User user) {
        return ok(gson.toJsonTree(user).getAsJsonObject());
    }

    private static JsonObject ok(JsonObject reply) {
        reply.addProperty("errorCode", 0);
        reply.addProperty("errorMessage", "");
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", 1);
        reply.addProperty("errorMessage", message);
        return reply;
    }
}

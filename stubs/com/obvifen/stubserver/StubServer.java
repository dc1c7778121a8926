// Stand-in for the CS channel, JSMaster and common SDK servers, which can't be reached here.
package com.obvifen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** In-memory server for all three hosts; clients come through the JVM's HTTP proxy setting, so only the path counts. */
public class StubServer implements HttpHandler {

    /** One CS account with what the servers know about it. */
    private static class Account {
        final String userId;
        final String username;
        final String masterUid;
        int logins;
        int checks;
        int adOrders;

        Account(int seq) {
            userId = String.valueOf(1000 + seq);
            username = "cs" + userId;
            masterUid = String.valueOf(100000 + seq);
        }
    }

    private static final List<String> COMMON = Arrays.asList("/common/anti", "/common/paylimit",
            "/common/webus/status", "/common/webus/message", "/common/webus/svip");
    private final HttpServer server;
    private int deviceSeq;
    private final Map<String, Account> accountsByDevice = new HashMap<>();
    private final Map<String, Account> csTokens = new HashMap<>();
    private final Map<String, Account> masterTokens = new HashMap<>();
    private final Map<String, String> oldUsernames = new HashMap<>();
    private final Map<String, Boolean> realNames = new HashMap<>();
    private final Map<String, Account> orderOwners = new HashMap<>();
    private final Map<String, Integer> orderReports = new HashMap<>();
    private final Map<String, Integer> statistics = new HashMap<>();
    private final List<String> words = new ArrayList<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        words.add("badword");
        words.add("cheat");
        words.add("赌博");
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start();
        System.out.println("stub server on 127.0.0.1:" + stub.port());
        Thread.currentThread().join();
    }

    /** Account username (e.g. "cs1001") whose /master/user/check extra carries this oldUsername. */
    public synchronized void setOldUsername(String username, String oldUsername) {
        oldUsernames.put(username, oldUsername);
    }

    /** Marks the account username as real-name verified or not (default: not). */
    public synchronized void setRealName(String username, boolean verified) {
        realNames.put(username, verified);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            p.putAll(parse(raw));
            JSONObject answer = answer(path, p);
            if (answer == null) {
                status = 404;
                answer = fail("no such path " + path);
            }
            body = answer.toString();
        } catch (Throwable t) {
            status = 500;
            body = "{\"code\":0,\"msg\":\"server error\"}";
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Throwable t) {
            // client gone
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        String secs = String.valueOf(System.currentTimeMillis() / 1000);
        switch (path) {
            case "/sdk/makeDeviceUniqueId": {
                // A new id per call: "csdev-" + running number.
                return ok(new JSONObject().put("unique_id", "csdev-" + (++deviceSeq)));
            }
            case "/sdk/login": {
                // One account per device_id (user ids 1001, 1002, ...); every login counts and gets a fresh token.
                String device = p.get("device_id");
                if (empty(device)) {
                    return new JSONObject().put("code", "0").put("msg", "device_id missing");
                }
                Account a = accountsByDevice.get(device);
                if (a == null) {
                    a = new Account(accountsByDevice.size() + 1);
                    accountsByDevice.put(device, a);
                }
                a.logins++;
                String token = UUID.randomUUID().toString().replace("-", "");
                csTokens.put(token, a);
                return new JSONObject().put("code", "1").put("data", new JSONObject().put("user_id", a.userId)
                        .put("username", a.username).put("access_token", token).put("timestamp", secs));
            }
            case "/master/user/check": {
                // Known CS access_token -> master uid/token; register is true on the account's first check only.
                Account a = csTokens.get(p.get("access_token"));
                if (a == null) {
                    return fail("token invalid");
                }
                String token = "mt" + UUID.randomUUID().toString().replace("-", "");
                masterTokens.put(token, a);
                String old = oldUsernames.get(a.username);
                String extra = empty(old) ? "" : new JSONObject().put("oldUsername", old).toString();
                JSONObject data = new JSONObject().put("uid", a.masterUid).put("username", a.username)
                        .put("token", token).put("time", secs).put("channel_uid", a.userId)
                        .put("register", a.checks++ == 0).put("extra", extra);
                return new JSONObject().put("code", 1).put("msg", "ok").put("data", data);
            }
            case "/master/ad/order": {
                // Valid CS access_token whose account is user_id -> new order "AD<n>" for that amount.
                Account a = csTokens.get(p.get("access_token"));
                if (a == null) {
                    return fail("token invalid");
                }
                if (!a.userId.equals(p.get("user_id"))) {
                    return fail("user mismatch");
                }
                if (empty(p.get("amount"))) {
                    return fail("amount missing");
                }
                String order = "AD" + (orderOwners.size() + 1);
                orderOwners.put(order, a);
                orderReports.put(order, 0);
                a.adOrders++;
                return ok(new JSONObject().put("order_id", order).put("amount", p.get("amount")));
            }
            case "/master/ad/report": {
                // Known order_id -> counts the report; "reports" = reports so far for that order.
                String order = p.get("order_id");
                if (order == null || !orderOwners.containsKey(order)) {
                    return fail("unknown order");
                }
                int count = orderReports.get(order) + 1;
                orderReports.put(order, count);
                return ok(new JSONObject().put("order_id", order).put("action", p.get("action")).put("reports", count));
            }
            case "/master/sensitive/check": {
                // "list" = the words of the word list that occur in content (case-insensitive).
                String content = p.get("content") == null ? "" : p.get("content");
                JSONArray found = new JSONArray();
                for (String w : words) {
                    if (content.toLowerCase().contains(w.toLowerCase())) {
                        found.put(w);
                    }
                }
                return new JSONObject().put("sentence", content).put("list", found);
            }
            case "/common/statistics": {
                // "count" = times this action has been posted (any user).
                String action = p.get("action");
                if (empty(action)) {
                    return fail("action missing");
                }
                Integer c = statistics.get(action);
                int count = c == null ? 1 : c + 1;
                statistics.put(action, count);
                return ok(new JSONObject().put("action", action).put("count", count));
            }
            default:
                break;
        }
        if (!COMMON.contains(path)) {
            return null;
        }
        // Common server: uid and token must be those given by /master/user/check.
        Account a = masterTokens.get(p.get("token"));
        if (a == null || !a.masterUid.equals(p.get("uid"))) {
            return fail("not logged in");
        }
        switch (path) {
            case "/common/anti":
                // Not real-name verified -> anti-addiction on (all "1", guest); verified -> all "0", adult.
                // gift_qualification "1" from the account's 3rd login on.
                String on = realName(a) ? "0" : "1";
                String cp = new JSONObject().put("anti_addiction", on).put("board_type", on)
                        .put("anti_exp_switch", on).put("anti_item_switch", on).put("anti_tips_switch", on).toString();
                return ok(new JSONObject().put("datatocp", cp).put("user_type", realName(a) ? "adult" : "guest")
                        .put("gift_qualification", a.logins >= 3 ? "1" : "0"));
            case "/common/paylimit":
                // Verified -> type "0", no message; not verified -> type "1" asking for real-name verification.
                return ok(realName(a) ? new JSONObject().put("type", "0").put("pay_msg", "")
                        : new JSONObject().put("type", "1").put("pay_msg", "Real-name verification is required to pay"));
            case "/common/webus/status":
                // Support system shown from the account's 2nd login on.
                return ok(new JSONObject().put("show_sup_system", a.logins >= 2 ? 1 : 0));
            case "/common/webus/message":
                // Welcome-message point shown on the account's first login only.
                return ok(new JSONObject().put("show_point", a.logins <= 1 ? 1 : 0));
            case "/common/webus/svip":
                // SVIP entry shown once the account has placed an ad order.
                return ok(new JSONObject().put("show_svip", a.adOrders > 0 ? 1 : 0));
            default:
                return null;
        }
    }

    private boolean realName(Account a) {
        Boolean v = realNames.get(a.username);
        return v != null && v;
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 1).put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** URL-decoded k=v pairs joined by '&'. */
    private static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}

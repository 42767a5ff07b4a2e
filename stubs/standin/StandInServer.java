/*
 * Stand-in for the two back ends that cannot be had here: the SDK server (paths under /sdk/) and the channel's
 * account server (paths under /account/ for release and /account-pre/ for pre-release). Small and in memory; each
 * answer is computed from the request. Billing answers unpaid; only test code switches it to paid (setPaid).
 * Start: java -cp target/classes standin.StandInServer [port]   (port 18080 by default, as in the SDK settings)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> lastFields = new HashMap<>();
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<String, Account> byTicket = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private int nextUid = 10001;
    private volatile boolean paid;

    private static class Account {
        int uid;
        String nickName;
        String mobile = "";
        String token;
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        http.stop(0);
    }

    /** Billing switch: unpaid unless a test sets it. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Map<String, String> lastFields(String path) {
        return lastFields.get(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> f = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String reply;
        synchronized (this) {
            requests.add(path);
            lastFields.put(path, f);
            reply = answer(path, f, "http://" + ex.getRequestHeaders().getFirst("Host"));
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.startsWith("{") ? 200 : 404, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> f, String host) {
        if (path.startsWith("/sdk/")) {
            return sdk(path.substring(5), f, host);
        }
        int slash = path.indexOf('/', 1);
        String prefix = slash > 0 ? path.substring(0, slash) : path;
        if (prefix.equals("/account") || prefix.equals("/account-pre")) {
            return account(path.substring(slash + 1), f);
        }
        return "not found";
    }

    private String sdk(String op, Map<String, String> f, String host) {
        switch (op) {
            case "user/verify": {
                Account a = accountByToken(f.get("user_id"), f.get("channel_token"));
                if (a == null) {
                    return reply(1001, "token invalid", null);
                }
                return reply(0, "ok", json("user_id", String.valueOf(a.uid), "token", "sdk-" + newToken(),
                        "user_name", a.nickName));
            }
            case "order/create": {
                String orderId = f.getOrDefault("order_id", "");
                int price;
                try {
                    price = Integer.parseInt(f.getOrDefault("price", ""));
                } catch (NumberFormatException e) {
                    return reply(1002, "bad price", null);
                }
                if (orderId.isEmpty()) {
                    return reply(1002, "no order id", null);
                }
                return reply(0, "ok", json("gameOrderId", "G" + orderId, "notifyUrl", host + "/sdk/order/notify",
                        "reserved", orderId, "goodsPrice", price, "orderPrice", price, "actualPrice", price,
                        "currency", "CNY"));
            }
            case "init/config":
                return reply(0, "ok", json("idconf", new Raw(json("age_tip", "本游戏适合16周岁以上的玩家。"))));
            default:
                return "not found";
        }
    }

    private String account(String op, Map<String, String> f) {
        String mobile = f.getOrDefault("mobile", "");
        Account byTicketAccount = byTicket.get(f.get("ticket"));
        switch (op) {
            case "quick_signup": {
                Account a = new Account();
                a.uid = nextUid++;
                a.nickName = "mumu" + a.uid;
                String ticket = newToken();
                byTicket.put(ticket, a);
                accounts.put(a.uid, a);
                return reply(0, "ok", json("user_id", a.uid, "ticket", ticket));
            }
            case "sms/send": {
                if (mobile.isEmpty()) {
                    return reply(2002, "手机号不能为空", null);
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("stand-in SMS code for " + mobile + ": " + code);
                return reply(0, "ok", null);
            }
            case "bind_by_ticket":
            case "bind_mobile":
            case "change_mobile": {
                if (byTicketAccount == null) {
                    return reply(2003, "ticket invalid", null);
                }
                if (mobile.isEmpty() || !String.valueOf(smsCodes.get(mobile)).equals(f.get("captcha"))) {
                    return reply(2004, "验证码错误", null);
                }
                smsCodes.remove(mobile);
                byTicketAccount.mobile = mobile;
                return op.equals("bind_by_ticket") ? loginResult(byTicketAccount) : reply(0, "ok", null);
            }
            case "login_by_ticket":
                return byTicketAccount == null ? reply(2003, "ticket invalid", null) : loginResult(byTicketAccount);
            case "user/profile":
            case "pay":
            case "event/upload": {
                Account a = accountByToken(f.get("uid"), f.get("token"));
                if (a == null) {
                    return reply(2005, "token invalid", null);
                }
                if (op.equals("user/profile")) {
                    return reply(0, "ok", json("uid", a.uid, "nick_name", a.nickName, "mobile", a.mobile,
                            "bind_mobile", !a.mobile.isEmpty()));
                }
                if (op.equals("pay")) {
                    return paid ? reply(0, "ok", json("order_id", "P" + newToken(), "cp_order",
                            f.getOrDefault("cp_order", ""))) : reply(3002, "unpaid", null);
                }
                return reply(0, "ok", null);
            }
            default:
                return "not found";
        }
    }

    private String loginResult(Account a) {
        a.token = newToken();
        return reply(0, "ok", json("uid", a.uid, "nick_name", a.nickName, "token", a.token, "set_psw", false,
                "mobile", a.mobile));
    }

    private Account accountByToken(String uid, String token) {
        try {
            Account a = accounts.get(Integer.parseInt(uid));
            return a != null && a.token != null && a.token.equals(token) ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String newToken() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** A JSON text that json() puts in as it is. */
    private static class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    private static String reply(int code, String msg, String data) {
        return data == null ? json("code", code, "msg", msg) : json("code", code, "msg", msg, "data", new Raw(data));
    }

    /** Builds an object from key/value pairs; non-ASCII is written as \\uXXXX. */
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(':');
            Object v = kv[i + 1];
            sb.append(v instanceof Raw ? ((Raw) v).text : v instanceof String ? quote((String) v) : String.valueOf(v));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}

// Stand-in for the SDK's servers (login, pay, collect): an in-memory HTTP server on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's servers (login, pay and collect hosts; a sign-in service is not rebuilt
 * here): one small HTTP server on 127.0.0.1, port chosen at start, that keeps accounts, tokens,
 * orders and reports in memory. Every POST must carry the md5 "sign" made with the app key.
 * Answers are JSON {"code": 0, ...}; an error has the SDK's error code and a message.
 */
public class SdkServerStandIn {
    private final String appKey;
    private final HttpServer server;
    private final Map<String, String[]> users = new HashMap<>();   // username -> {uid, password}
    private final Map<String, String> tokens = new HashMap<>();    // token -> username
    private final Map<String, Map<String, String>> orders = new HashMap<>(); // order_no -> order
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Random random = new Random();
    private volatile boolean available = true;
    private String captcha;          // digits of the last captcha image drawn
    private boolean captchaUsed;     // a register has taken them
    private int sequence = 10000;

    public SdkServerStandIn(String appKey) throws IOException {
        this(appKey, 0);
    }

    public SdkServerStandIn(String appKey, int port) throws IOException {
        this.appKey = appKey;
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** While false, every request is answered 503. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** The server forgets every token, as when logins expire. */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    /** The digits of the last captcha image drawn, as a person reads them off the screen. */
    public synchronized String lastCaptcha() {
        return captcha;
    }

    /** What the collect host received, oldest first. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** The order with that order number: its fields, "paid" and, once uploaded, "price". */
    public synchronized Map<String, String> order(String orderNo) {
        return orders.get(orderNo);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!available) {
                reply(exchange, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/client/captcha")) {
                reply(exchange, 200, "image/png", captcha());
                return;
            }
            Map<String, String> params = form(exchange.getRequestBody());
            JSONObject answer;
            if (!sign(params).equals(params.get("sign"))) {
                answer = error(-3, "sign invalid");
            } else {
                params.remove("sign");
                answer = answer(path, params);
            }
            if (answer == null) {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/api/client/reg": {
                String name = p.getOrDefault("user_id", ""), pwd = p.getOrDefault("pwd", "");
                if (name.isEmpty() || pwd.isEmpty()) {
                    return error(-400, "user_id and pwd are required");
                }
                if (captcha == null || captchaUsed || !captcha.equals(p.get("captcha"))) {
                    return error(-105, "captcha does not match");
                }
                captchaUsed = true;
                if (users.containsKey(name)) {
                    return error(500008, "username exists");
                }
                String uid = String.valueOf(++sequence);
                users.put(name, new String[] { uid, pwd });
                return ok().put("uid", uid).put("uname", name);
            }
            case "/api/client/login": {
                String[] user = users.get(p.getOrDefault("user_id", ""));
                if (user == null) {
                    return error(500003, "user does not exist");
                }
                if (!user[1].equals(p.get("pwd"))) {
                    return error(500002, "wrong password");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, p.get("user_id"));
                return user(p.get("user_id"), token).put("refresh_token", UUID.randomUUID().toString())
                        .put("long_expires", System.currentTimeMillis() + 90L * 24 * 3600 * 1000);
            }
            case "/api/client/user.info": {
                String token = p.getOrDefault("access_key", ""), name = tokens.get(token);
                return name == null ? error(-2, "access_key invalid") : user(name, token);
            }
            case "/api/client/order/create": {
                String name = tokens.get(p.getOrDefault("access_key", ""));
                if (name == null) {
                    return error(-101, "not logged in");
                }
                if (!users.get(name)[0].equals(p.get("user_id"))) {
                    return error(-2, "token is not this user's");
                }
                int money;
                try {
                    money = Integer.parseInt(p.getOrDefault("money", ""));
                } catch (NumberFormatException e) {
                    money = 0;
                }
                if (money <= 0) {
                    return error(500018, "money must be positive");
                }
                Map<String, String> order = new HashMap<>(p);
                String orderNo = "GP" + (++sequence);
                order.put("bs_trade_no", "BS" + sequence);
                order.put("sku", "coin_" + money);
                order.put("order_no", orderNo);
                order.put("paid", "false");
                orders.put(orderNo, order);
                return ok().put("bs_trade_no", order.get("bs_trade_no")).put("sku", order.get("sku")).put("order_no", orderNo);
            }
            case "/api/client/order/verify": {
                String data = p.getOrDefault("purchase_data", "");
                boolean valid = false;
                if (signPurchase(data).equals(p.get("signature"))) {
                    JSONObject purchase = new JSONObject(data);
                    Map<String, String> order = orders.get(purchase.optString("developerPayload"));
                    valid = order != null && order.get("sku").equals(purchase.optString("productId"));
                    if (valid) {
                        order.put("paid", "true");
                    }
                }
                return ok().put("valid", valid);
            }
            case "/api/client/order/price": {
                Map<String, String> order = orders.get(p.getOrDefault("order_no", ""));
                if (order == null) {
                    return error(-404, "no such order");
                }
                order.put("price", p.get("price"));
                order.put("currency", p.get("currency"));
                return ok().put("saved", true);
            }
            case "/api/client/collect":
                reports.add(p);
                return ok();
            default:
                return null;
        }
    }

    /** The user that token belongs to; the token lasts 30 days from now. */
    private JSONObject user(String name, String token) throws JSONException {
        return ok().put("uid", users.get(name)[0]).put("uname", name).put("nickname", name).put("face", "").put("s_face", "")
                .put("access_key", token).put("expires", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return String.format("%032x", new BigInteger(1, digest("MD5", text.append(appKey).toString())));
    }

    /** The signature that the Play billing stand-in gives a purchase. */
    private static String signPurchase(String json) {
        return Base64.getEncoder().encodeToString(digest("SHA-256", json));
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Four random digits drawn as seven-segment figures, black on white, as a PNG; they are kept for the check. */
    private synchronized byte[] captcha() throws IOException {
        int[] segments = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        // segments a..g of each figure: {x offset, y, horizontal}
        int[][] bars = { { 0, 4, 1 }, { 10, 4, 0 }, { 10, 15, 0 }, { 0, 26, 1 }, { 0, 15, 0 }, { 0, 4, 0 }, { 0, 15, 1 } };
        StringBuilder digits = new StringBuilder();
        for (int d = 0; d < 4; d++) {
            int digit = random.nextInt(10), lit = segments[digit], left = 6 + d * 19;
            digits.append(digit);
            for (int b = 0; b < 7; b++) {
                for (int i = 0; (lit >> b & 1) == 1 && i <= 10; i++) {
                    boolean horizontal = bars[b][2] == 1;
                    image.setRGB(horizontal ? left + i : left + bars[b][0], horizontal ? bars[b][1] : bars[b][1] + i, 0x000000);
                }
            }
        }
        captcha = digits.toString();
        captchaUsed = false;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

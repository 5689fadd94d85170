// Stands in for the shop app's HTTP backend: the JSON API under /api/, placeholder images under /uploads/ and
// /qr_download.png, and the customer-service page at / (?q=). Plain JDK HttpServer plus org.json, data in memory.
// Run: backend.BackendServer (listens on 127.0.0.1:3458 and :3459, one set of data); tests call start(host, 0).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    /**
     * Tests only: what the payment stand-in reports. The server never sets it; while false every
     * payment status it answers is unpaid.
     */
    public volatile boolean paymentsPaid = false;

    /** Tests only: an API path (e.g. "/api/products") whose requests the server drops unanswered, as if out of reach. */
    public volatile String unreachable = null;

    private volatile Store store;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-http");
        t.setDaemon(true);
        return t;
    });
    private static final Map<Integer, byte[]> PNGS = new ConcurrentHashMap<>();

    private BackendServer(Store store) {
        this.store = store;
    }

    /** Starts the server on host:port (port 0 picks a free port), with the data of stubs/server/seed.json. */
    public static BackendServer start(String host, int port) {
        try {
            BackendServer server = new BackendServer(new Store(Store.defaultSeed()));
            server.listen(host, port);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed file " + Store.defaultSeed(), e);
        }
    }

    private void listen(String host, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        servers.add(http);
    }

    public int port() {
        return servers.get(0).getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        for (HttpServer http : servers) {
            http.stop(0);
        }
        pool.shutdownNow();
    }

    /** Tests only: puts the data back as stubs/server/seed.json has it. */
    public void reset() throws IOException, JSONException {
        store = new Store(Store.defaultSeed());
        paymentsPaid = false;
        unreachable = null;
    }

    /** The last code sent to a phone or e-mail through /api/send_code, or null. */
    public String lastCode(String account) {
        return store.lastCode(account);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start("127.0.0.1", 3458);
        server.listen("127.0.0.1", 3459);
        System.out.println("backend listening on " + server.baseUrl() + " and http://127.0.0.1:3459");
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The request target as sent: "//uploads/x" (one app screen builds it) is a path here, not a host.
            String target = ex.getRequestURI().toString();
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int mark = target.indexOf('?');
            String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/{2,}", "/");
            Map<String, String> q = query(mark < 0 ? null : target.substring(mark + 1));
            if (path.isEmpty()) {
                path = "/";
            }
            String method = ex.getRequestMethod().toUpperCase();
            if (path.equals(unreachable)) {
                return; // closed unanswered below: the client sees the connection drop
            }
            if (path.startsWith("/api/")) {
                Object result = api(method, path, q, ex);
                if (result == null) {
                    sendError(ex, 404, "接口不存在: " + method + " " + path);
                } else if (result instanceof JSONArray) {
                    JSONObject out = new JSONObject();
                    out.put("success", true);
                    out.put("data", result);
                    send(ex, 200, out);
                } else {
                    send(ex, 200, (JSONObject) result);
                }
            } else if (path.startsWith("/uploads/") || path.equals("/qr_download.png")) {
                // Every path under /uploads/ and /qr_download.png is answered with a generated
                // 48×48 solid-colour PNG rather than a stored file, so any file name, even one
                // never uploaded, gets status 200; the colour comes from the path's hash, so the
                // same path always gets the same image.
                sendBytes(ex, 200, "image/png", png(path.hashCode()));
            } else if (path.equals("/")) {
                String topic = q.getOrDefault("q", "");
                sendBytes(ex, 200, "text/html; charset=utf-8", page("在线客服",
                        topic.isEmpty() ? "您好，请问有什么可以帮您？" : "咨询商品：" + topic));
            } else if (path.equals("/product.html")) {
                String name;
                try {
                    name = store.product(Store.intOf(q.get("id"))).optString("name", "");
                } catch (Store.Refused e) {
                    name = e.getMessage();
                }
                sendBytes(ex, 200, "text/html; charset=utf-8", page("商品详情", name));
            } else {
                sendError(ex, 404, "Not found");
            }
        } catch (Store.Refused e) {
            sendError(ex, 400, e.getMessage());
        } catch (Exception e) {
            sendError(ex, 500, "服务器错误: " + e);
        } finally {
            ex.close();
        }
    }

    /** Runs one API call: a JSONObject is sent flat with success:true, a JSONArray as data; null is unknown. */
    private Object api(String method, String path, Map<String, String> q, HttpExchange ex) throws IOException, JSONException {
        String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + ex.getLocalAddress().getPort());
        if (method.equals("GET")) {
            if (path.startsWith("/api/products/")) {
                return ok(store.product(Store.intOf(path.substring("/api/products/".length()))));
            }
            if (path.startsWith("/api/tracking/")) {
                String number = URLDecoder.decode(path.substring("/api/tracking/".length()), StandardCharsets.UTF_8);
                return ok(new JSONObject().put("data", store.tracking(number)));
            }
            switch (path) {
                case "/api/shipping/config": return ok(store.shippingConfig());
                case "/api/categories": return store.categories();
                case "/api/products": return store.products(q.get("category_id"), q.get("search"));
                case "/api/product_models": return store.models(Store.intOf(q.get("product_id")));
                case "/api/product_specs": return store.specs(Store.intOf(q.get("product_id")));
                case "/api/shipping_rates": return store.shippingRates();
                case "/api/reviews": return store.productReviews(Store.intOf(q.get("product_id")));
                case "/api/public/coupons": return store.publicCoupons(base);
                case "/api/user/coupons": return store.userCoupons(q.get("user_id"), base);
                case "/api/order/available-coupons":
                    return store.availableCoupons(q.get("user_id"), Store.num(q.get("total")));
                case "/api/user/info": return ok(new JSONObject().put("data", store.userInfo(q.get("user_id"))));
                case "/api/cart":
                case "/api/cart/list":
                    return store.cartList(q.get("user_id"));
                case "/api/orders": return store.ordersByPhone(q.get("phone"));
                case "/api/order/detail": return ok(store.orderDetail(q.getOrDefault("order_no", "")));
                case "/api/user/reviewable": return store.reviewable(q.get("phone"));
                case "/api/user/reviews": return store.userReviews(q.get("user_id"));
                case "/api/payment/status": return paymentStatus(q.getOrDefault("order_no", ""));
                default: return null;
            }
        }
        if (!method.equals("POST")) {
            return null;
        }
        JSONObject body = body(ex);
        switch (path) {
            case "/api/coupon/claim":
                return ok(store.claimCoupon(body.optString("user_id", ""), Store.intOf(body.opt("coupon_id"))));
            case "/api/send_code":
                store.sendCode(body.optString("phone", body.optString("email", "")));
                return ok(new JSONObject().put("message", "验证码已发送"));
            case "/api/login":
                return ok(store.login(body.optString("phone", body.optString("email", "")), body.optString("code", "")));
            case "/api/user/register":
                return ok(store.register(body.optString("phone", ""), body.optString("email", ""),
                        body.optString("code", ""), body.optString("name", "")));
            case "/api/wechat/login": return ok(store.wechatLogin(body.optString("code", "")));
            case "/api/user/update": return ok(store.updateUser(body));
            case "/api/cart/add": return ok(store.cartAdd(body));
            case "/api/cart/update":
                return ok(store.cartUpdate(Store.intOf(body.opt("id")), Store.intOf(body.opt("quantity"))));
            case "/api/cart/remove": return ok(store.cartRemove(Store.intOf(body.opt("id"))));
            case "/api/orders": return ok(store.createOrder(body));
            case "/api/order/update": return ok(store.updateOrder(body));
            case "/api/order/delete": return ok(store.deleteOrder(body.optString("order_no", "")));
            case "/api/orders/review": return ok(store.submitReview(body));
            case "/api/alipay/app-pay": {
                JSONObject out = store.payableOrder(body.optString("order_no", ""));
                String orderNo = out.getString("order_no");
                // Billing stand-in: the "QR code" is a plain placeholder image, inline and as a URL.
                out.put("qr_image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(orderNo.hashCode())));
                out.put("qr_url", base + "/uploads/pay_qr_" + orderNo + ".png");
                out.put("subject", body.optString("subject", ""));
                return ok(out);
            }
            default: return null;
        }
    }

    private JSONObject paymentStatus(String orderNo) throws JSONException {
        JSONObject out = store.payableOrder(orderNo);
        boolean paid = paymentsPaid;
        out.put("paid", paid);
        out.put("status", paid ? "paid" : "unpaid");
        return ok(out);
    }

    private static JSONObject ok(JSONObject o) throws JSONException {
        o.put("success", true);
        return o;
    }

    // ------------------------------------------------------------------ request / response plumbing

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            out.put(decode(key), decode(value));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        String text;
        try (InputStream in = ex.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        if (text.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new Store.Refused("请求格式错误");
        }
    }

    private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange ex, int status, String message) throws IOException {
        JSONObject out = new JSONObject();
        try {
            out.put("success", false);
            out.put("error", message);
            out.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ex, status, out);
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ------------------------------------------------------------------ placeholders

    /** A small solid-colour PNG; the colour follows the seed so each file name keeps its own colour. */
    static byte[] png(int seed) {
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        return PNGS.computeIfAbsent(rgb, c -> {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 48; x++) {
                    img.setRGB(x, y, c);
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return bytes.toByteArray();
        });
    }

    private static byte[] page(String heading, String text) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(heading) + "</title></head>\n"
                + "<body><h1>" + escape(heading) + "</h1>\n<p>" + escape(text) + "</p></body></html>\n";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}

/*
 * Sends the shop's HTTP requests through one shared OkHttp client and reports each outcome to a
 * ResultCallback on the main thread. Each endpoint method joins BASE_URL with a path and query,
 * picks GET or a POST with a JSON body, and hands the request to executeObjectRequest or
 * executeArrayRequest. Those enqueue the call with an HttpResponseCallback whose mode says whether
 * an object or a list is expected; it parses the reply and posts the callback through mainHandler.
 * The methods return at once, and results arrive later.
 */
package app.shop.callbacks;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ApiClient {
    public final OkHttpClient httpClient;
    public static ApiClient instance;
    /**
     * Read once at class load from the system property shop.base_url, else a built-in default;
     * every endpoint below prefixes its path with this value.
     */
    public static final String BASE_URL = System.getProperty("shop.base_url", "http://203.0.113.10:3458");
    public static final String BASE_URL_ALT = System.getProperty("shop.base_url", "http://203.0.113.1:3458");
    public static final String SERVICE_URL = System.getProperty("shop.base_url", "http://203.0.113.10:3459");
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    public final Handler mainHandler;

    public ApiClient() {
        // 初始化 HTTP 客户端
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write each give up after 15 seconds, which ends the call in onFailure
        // and reports a network error.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        this.httpClient = builder.build();
        // Bound to the main looper, so runnables posted through post() run on the UI thread even
        // though OkHttp delivers responses on its own worker threads.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that threads racing on first use cannot create two clients; later calls
     * return the same object.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    // 辅助方法：在主线程执行回调
    public static void post(ApiClient apiClient, Runnable runnable) {
        apiClient.mainHandler.post(runnable);
    }

    // 发送 POST 请求
    public void postJson(String endpoint, JSONObject jsonParams, ResultCallback callback) {
        try {
            Request.Builder requestBuilder = new Request.Builder();
            // The endpoint is appended as given, so it must carry its own leading slash and any
            // query string.
            requestBuilder.url(BASE_URL.concat(endpoint));
            requestBuilder.method("POST", RequestBody.create(jsonParams.toString(), JSON_MEDIA_TYPE));
            executeObjectRequest(requestBuilder.build(), callback);
        } catch (Exception e) {
            // Reached when building the request throws, for example on a null jsonParams or an
            // unparsable URL; the error is then reported on the caller's thread, not through
            // mainHandler.
            callback.onError("请求失败: " + e.getMessage());
        }
    }

    // 创建订单
    public void createOrder(JSONObject jsonParams, ResultCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(BASE_URL + "/api/orders");
        requestBuilder.method("POST", RequestBody.create(jsonParams.toString(), JSON_MEDIA_TYPE));
        // Unlike postJson there is no catch here, so an exception while building the request
        // reaches the caller.
        executeObjectRequest(requestBuilder.build(), callback);
    }

    // 获取商品列表
    public void getProducts(String categoryId, String search, MainDataCallback callback) {
        StringBuilder endpoint = new StringBuilder("/api/products?");

        // Only a non-empty category adds a pair, always followed by '&': category 5 with no search
        // gives /api/products?category_id=5&, and neither argument gives /api/products?.
        if (categoryId != null && !categoryId.isEmpty()) {
            endpoint.append("category_id=").append(categoryId).append("&");
        }

        if (search != null && !search.isEmpty()) {
            // Only the search text is URL-encoded; the category id goes in as given.
            endpoint.append("search=").append(encodeQuery(search));
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(BASE_URL + endpoint.toString());
        requestBuilder.get();
        executeArrayRequest(requestBuilder.build(), callback);
    }

    // 对查询参数做 URL 编码，避免 & 或 # 等字符破坏查询串
    private static String encodeQuery(String value) {
        try {
            // Form encoding: a space becomes '+' and '&' becomes %26, so "red & blue" is sent as
            // red+%26+blue.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the Java platform, so returning the raw text is only a
            // formal fallback.
            return value;
        }
    }

    // 获取商品详情
    public void getProduct(String productId, ResultCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(BASE_URL + "/api/products/" + productId);
        requestBuilder.get();
        executeObjectRequest(requestBuilder.build(), callback);
    }

    // 获取用户信息
    public void getUserInfo(String userId, ResultCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url((BASE_URL + "/api/user/info?user_id=").concat(userId));
        requestBuilder.get();
        executeObjectRequest(requestBuilder.build(), callback);
    }

    // 更新用户信息
    public void updateUser(String userId, String name, String phone,
                           String address, String landline, ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // JSONObject.put with a null value drops the key, so null fields are left out of the
            // body rather than sent as null.
            params.put("user_id", userId);
            params.put("name", name);
            params.put("phone", phone);
            params.put("landline", landline);
            params.put("address", address);
        } catch (Exception e) {
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(BASE_URL + "/api/user/update");
        requestBuilder.method("POST", RequestBody.create(params.toString(), MediaType.parse("application/json")));
        executeObjectRequest(requestBuilder.build(), callback);
    }

    // 获取用户优惠券
    public void getUserCoupons(String userId, ResultCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url((BASE_URL + "/api/user/coupons?user_id=").concat(userId));
        requestBuilder.get();
        executeArrayRequest(requestBuilder.build(), callback);
    }

    // 通过手机号获取订单列表
    public void getOrdersByPhone(String phone, ResultCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(BASE_URL + "/api/orders?phone=" + phone);
        requestBuilder.get();
        executeArrayRequest(requestBuilder.build(), callback);
    }

    // 获取可用优惠券
    public void getAvailableCoupons(String userId, double amount, PayCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        // The amount is joined with Double.toString: 99.5 gives total=99.5, 100 gives total=100.0,
        // and 10000000 gives total=1.0E7.
        requestBuilder.url(BASE_URL + "/api/order/available-coupons?user_id=" + userId + "&total=" + amount);
        requestBuilder.get();
        executeArrayRequest(requestBuilder.build(), callback);
    }

    // 获取支付状态
    public void getPaymentStatus(String orderNo, ResultCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(BASE_URL + "/api/payment/status?order_no=" + orderNo);
        requestBuilder.get();
        executeObjectRequest(requestBuilder.build(), callback);
    }

    // 发送验证码
    public void sendCode(String phone, ResultCallback callback) {
        try {
            JSONObject params = new JSONObject();
            // JSONObject.put declares JSONException; any failure in this block is reported
            // synchronously with a parameter-error prefix.
            params.put("phone", phone);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(BASE_URL + "/api/send_code");
            requestBuilder.method("POST", RequestBody.create(params.toString(), JSON_MEDIA_TYPE));
            executeObjectRequest(requestBuilder.build(), callback);
        } catch (Exception e) {
            callback.onError("参数错误: " + e.getMessage());
        }
    }

    // ==================== 核心网络请求执行器 ====================

    // 执行返回 JSONArray 的请求
    public void executeArrayRequest(Request request, ResultCallback callback) {
        // Mode 1 selects the list branch of HttpResponseCallback.
        httpClient.newCall(request).enqueue(new HttpResponseCallback(this, callback, 1));
    }

    // 执行返回 JSONObject 的请求
    public void executeObjectRequest(Request request, ResultCallback callback) {
        // Mode 0 selects the object branch.
        httpClient.newCall(request).enqueue(new HttpResponseCallback(this, callback, 0));
    }
}

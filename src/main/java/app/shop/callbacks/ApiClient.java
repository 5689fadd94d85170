package app.shop.callbacks;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ApiClient {
    public final b1.x_2 httpClient;
    public static ApiClient instance;
    private static final String BASE_URL = "http://203.0.113.10:3458";
    public static final b1.v_2 JSON_MEDIA_TYPE = k1.l_2.x("application/json; charset=utf-8");
    public final Handler mainHandler;

    public ApiClient() {
        // 初始化 HTTP 客户端
        b1.w_2 builder = new b1.w_2();
        builder.s = c1.b.b();
        builder.t = c1.b.b();
        builder.u = c1.b.b();
        this.httpClient = new b1.x_2(builder);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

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
            F.g_2 builder = new F.g_2();
            builder.o(BASE_URL.concat(endpoint));
            builder.j("POST", k1.l_2.p(jsonParams.toString(), JSON_MEDIA_TYPE));
            b1.z_2 rawRequest = builder.a();
            executeObjectRequest(rawRequest, callback);
        } catch (Exception e) {
            callback.onError("请求失败: " + e.getMessage());
        }
    }

    // 创建订单
    public void createOrder(JSONObject jsonParams, ResultCallback callback) {
        F.g_2 builder = new F.g_2();
        builder.o(BASE_URL + "/api/orders");
        builder.j("POST", k1.l_2.p(jsonParams.toString(), JSON_MEDIA_TYPE));
        executeObjectRequest(builder.a(), callback);
    }

    // 获取商品列表
    public void getProducts(String categoryId, String search, MainDataCallback callback) {
        StringBuilder endpoint = new StringBuilder("/api/products?");

        if (categoryId != null && !categoryId.isEmpty()) {
            endpoint.append("category_id=").append(categoryId).append("&");
        }

        if (search != null && !search.isEmpty()) {
            endpoint.append("search=").append(encodeQuery(search));
        }

        F.g_2 builder = new F.g_2();
        builder.o(BASE_URL + endpoint.toString());
        builder.g();
        executeArrayRequest(builder.a(), callback);
    }

    // 对查询参数做 URL 编码，避免 & 或 # 等字符破坏查询串
    private static String encodeQuery(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // 获取商品详情
    public void getProduct(String productId, ResultCallback callback) {
        F.g_2 builder = new F.g_2();
        builder.o(BASE_URL + "/api/products/" + productId);
        builder.g();
        executeObjectRequest(builder.a(), callback);
    }

    // 获取用户信息
    public void getUserInfo(String userId, ResultCallback callback) {
        F.g_2 builder = new F.g_2();
        builder.o((BASE_URL + "/api/user/info?user_id=").concat(userId));
        builder.g();
        executeObjectRequest(builder.a(), callback);
    }

    // 更新用户信息
    public void updateUser(String userId, String name, String phone,
                           String address, String landline, ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("name", name);
            params.put("phone", phone);
            params.put("landline", landline);
            params.put("address", address);
        } catch (Exception e) {
        }

        F.g_2 builder = new F.g_2();
        builder.o(BASE_URL + "/api/user/update");
        builder.j("POST", k1.l_2.p(params.toString(), k1.l_2.P("application/json")));
        executeObjectRequest(builder.a(), callback);
    }

    // 获取用户优惠券
    public void getUserCoupons(String userId, ResultCallback callback) {
        F.g_2 builder = new F.g_2();
        builder.o((BASE_URL + "/api/user/coupons?user_id=").concat(userId));
        builder.g();
        executeArrayRequest(builder.a(), callback);
    }

    // 通过手机号获取订单列表
    public void getOrdersByPhone(String phone, ResultCallback callback) {
        F.g_2 builder = new F.g_2();
        builder.o(BASE_URL + "/api/orders?phone=" + phone);
        builder.g();
        executeArrayRequest(builder.a(), callback);
    }

    // 获取可用优惠券
    public void getAvailableCoupons(String userId, double amount, PayCallback callback) {
        F.g_2 builder = new F.g_2();
        builder.o(BASE_URL + "/api/order/available-coupons?user_id=" + userId + "&total=" + amount);
        builder.g();
        executeArrayRequest(builder.a(), callback);
    }

    // 获取支付状态
    public void getPaymentStatus(String orderNo, ResultCallback callback) {
        F.g_2 builder = new F.g_2();
        builder.o(BASE_URL + "/api/payment/status?order_no=" + orderNo);
        builder.g();
        executeObjectRequest(builder.a(), callback);
    }

    // 发送验证码
    public void sendCode(String phone, ResultCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("phone", phone);

            F.g_2 builder = new F.g_2();
            builder.o(BASE_URL + "/api/send_code");
            builder.j("POST", k1.l_2.p(params.toString(), JSON_MEDIA_TYPE));
            executeObjectRequest(builder.a(), callback);
        } catch (Exception e) {
            callback.onError("参数错误: " + e.getMessage());
        }
    }

    // ==================== 核心网络请求执行器 ====================

    // 执行返回 JSONArray 的请求
    public void executeArrayRequest(b1.z_2 request, ResultCallback callback) {
        new f1.i_2(httpClient, request).e(new HttpResponseCallback(this, callback, 1));
    }

    // 执行返回 JSONObject 的请求
    public void executeObjectRequest(b1.z_2 request, ResultCallback callback) {
        new f1.i_2(httpClient, request).e(new HttpResponseCallback(this, callback, 0));
    }
}

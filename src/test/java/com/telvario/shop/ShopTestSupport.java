package com.telvario.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the job tests share: the backend replacement, the platform's start-up, and waiting for the network. */
public final class ShopTestSupport {
    private static BackendServer server;

    private ShopTestSupport() {
    }

    /**
     * Starts the backend replacement once on a free port, points the app's setting at it and gives it back its
     * seed data, so that each test starts from the same data.
     */
    public static synchronized BackendServer backend() {
        if (server == null) {
            server = BackendServer.start("127.0.0.1", 0);
            System.setProperty("shop.base_url", server.baseUrl());
        }
        try {
            server.reset();
        } catch (java.io.IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    /** Idles the main looper until the condition holds, as network callbacks arrive on it. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles the main looper until none of the app's requests is under way and what they posted has run. */
    public static void waitForQuietNetwork() {
        okhttp3.Dispatcher calls = app.shop.callbacks.ApiClient.getInstance().httpClient.dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("telvario_prefs", Context.MODE_PRIVATE);
    }

    /** The seed's user (stubs/server/seed.json), logged in as the app's log-in leaves the prefs. */
    public static final String USER_ID = "1";
    public static final String USER_PHONE = "13800138000";
    public static final String USER_NAME = "\u5f20\u4e09";

    public static void logInSeedUser() {
        prefs().edit()
                .putBoolean("logged_in", true)
                .putString("user_id", USER_ID)
                .putString("phone", USER_PHONE)
                .putString("email", "zhangsan@example.com")
                .putString("name", USER_NAME)
                .putString("address", "")
                .apply();
    }

    /** Taps the product's cell in the home grid and starts the product page the tap asks for. */
    public static ProductDetailActivity openProductPage(MainActivity main, String productId) {
        GridView grid = main.productGrid;
        int pos = 0;
        while (!productId.equals(((JSONObject) main.products.get(pos)).optString("id"))) {
            pos++;
        }
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProductDetailActivity.class, next).setup().get();
    }

    /** Sends a JSON body straight to the backend replacement, as a test's setup, and gives back its JSON reply. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        return call(new Request.Builder().url(System.getProperty("shop.base_url") + path)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build());
    }

    /** Asks the backend replacement directly and gives back its JSON reply. */
    public static JSONObject get(String path) throws Exception {
        return call(new Request.Builder().url(System.getProperty("shop.base_url") + path).build());
    }

    private static JSONObject call(Request request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** The texts of every TextView under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}

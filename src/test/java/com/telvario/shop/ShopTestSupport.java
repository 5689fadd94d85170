package com.telvario.shop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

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

/*
 * Receives the result WeChat sends back after a login authorization and turns it into an app
 * login. The SDK's handleIntent passes each incoming intent to onResp. For a successful SendAuth
 * response, onResp posts the auth code as JSON to the backend login endpoint. On a successful
 * reply, handleLoginSuccess stores the returned user fields and token in the "telvario_prefs"
 * preferences and opens MainActivity. Cancellation, auth failure, non-auth responses and request
 * errors only finish the activity.
 */
package com.telvario.shop.wxapi;

import app.shop.callbacks.WeChatLoginHelper;
import app.shop.callbacks.ResultCallback;
import app.shop.callbacks.ApiClient;

import app.shop.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.telvario.shop.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 微信回调 Activity
 *
 * 流程：
 * 微信授权成功 → 回调到这里 → 拿到 code → POST code 到后端
 * → 返回 token → 登录成功 → 跳转主界面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // When no helper instance exists, nothing is dispatched. onResp then never runs, so
            // nothing in this class finishes the activity.
            if (WeChatLoginHelper.getInstance() != null) {
                WeChatLoginHelper.getInstance().api.handleIntent(getIntent(), this);
            }
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("WXEntryActivity error: "), TAG, e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest WeChat intent
        // instead of the one that first launched the activity.
        setIntent(intent);
        try {
            if (WeChatLoginHelper.getInstance() != null) {
                WeChatLoginHelper.getInstance().api.handleIntent(intent, this);
            }
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("onNewIntent error: "), TAG, e);
        }
    }

    /**
     * Requests that WeChat sends to the app are ignored; only responses drive this activity.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println("[WX-DBG] onResp: errCode=" + resp.errCode 
            + ", type=" + resp.getType()
            + ", errStr=" + resp.errStr);
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String code = authResp.code;

            // Both ERR_OK and a non-empty code are required, so an ERR_OK response with an empty
            // code falls through to the failure branch and finishes.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && code != null && code.length() > 0) {
                // Only a prefix is printed: a 32-character code shows its first 10 characters plus
                // "...", while a 6-character code is printed whole.
                System.out.println("[WX-DBG] Auth OK, code=" + code.substring(0, Math.min(10, code.length())) + "...");
                exchangeCodeForToken(code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                System.out.println("[WX-DBG] User cancelled WeChat login");
                finish();
            } else {
                System.out.println("[WX-DBG] WeChat auth FAILED: errCode=" + resp.errCode + ", errStr=" + resp.errStr);
                finish();
            }
        } else {
            // Responses of other types, such as share results, simply close the activity.
            finish();
        }
    }

    /**
     * 把微信返回的 code 发送给后端，交换登录 token
     */
    private void exchangeCodeForToken(String code) {
        ApiClient apiClient = ApiClient.getInstance();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // The cast assumes executeObjectRequest hands a JSONObject to onSuccess.
                handleLoginSuccess((JSONObject) response);
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "WeChat login error: " + error);
                finish();
            }
        };
        // Failures while building the body or request go through the same onError path, so the
        // activity finishes just as it does on a server error.
        try {
            JSONObject body = new JSONObject();
            body.put("code", code);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiClient.BASE_URL + "/api/wechat/login");
            requestBuilder.method("POST", RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE));
            apiClient.executeObjectRequest(requestBuilder.build(), callback);
        } catch (Exception e) {
            callback.onError("\u53c2\u6570\u9519\u8bef: " + e.getMessage());
        }
    }

    /**
     * 微信登录成功：保存用户信息 → 跳转主界面
     */
    private void handleLoginSuccess(JSONObject response) {
        try {
            // The token is left out of the log output
            System.out.println("[WX-DBG] handleLoginSuccess: user=" + response.optJSONObject("user"));
            JSONObject user = response.optJSONObject("user");
            if (user == null) {
                System.out.println("[WX-DBG] handleLoginSuccess: user object missing!");
                finish();
                return;
            }
            // A reply without a token still logs in, with an empty string stored as the token.
            String token = response.optString("token", "");

            SharedPreferences.Editor editor = getSharedPreferences("telvario_prefs", MODE_PRIVATE).edit();
            editor.putBoolean("logged_in", true);
            // getInt throws when the user has no numeric id. The catch is reached before apply, so
            // nothing is saved and MainActivity is not opened.
            editor.putString("user_id", String.valueOf(user.getInt("id")));
            editor.putString("name", user.optString("name", "微信用户"));
            editor.putString("phone", user.optString("phone", ""));
            editor.putString("token", token);
            editor.putString("email", user.optString("email", ""));
            editor.putString("avatar", user.optString("avatar", ""));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so MainActivity can read the new values immediately.
            editor.apply();

            System.out.println("[WX-DBG] Login SUCCESS: user_id=" + user.getInt("id") 
                + ", name=" + user.optString("name")
                + ", phone=" + user.optString("phone"));

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity and removes activities stacked above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("open_user_center", true);
            startActivity(intent);
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("handleLoginSuccess error: "), TAG, e);
        }
        // Sits outside the try so the activity closes both after a successful login and after any
        // exception.
        finish();
    }
}

package app.shop.callbacks;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpResponseCallback implements Callback {
    public final int mode;
    public final ApiClient client;
    public final ResultCallback callback;

    public HttpResponseCallback(ApiClient apiClient, ResultCallback resultCallback, int mode) {
        this.mode = mode;
        this.client = apiClient;
        this.callback = resultCallback;
    }

    @Override
    public final void onResponse(Call call, Response httpResponse) {
        switch (this.mode) {
            case 0:
                ResultCallback resultCallback = this.callback;
                ApiClient apiClient = this.client;
                try {
                    String string = httpResponse.body() != null ? httpResponse.body().string() : "{}";
                    Log.d("SHOPAPP", "Response: " + string);
                    JSONObject jsonObject = new JSONObject(string);

                    if (!jsonObject.has("success") || jsonObject.getBoolean("success")) {
                        if (!jsonObject.has("code") || jsonObject.getInt("code") == 200) {
                            Object childObject;
                            if (jsonObject.has("data")) {
                                childObject = jsonObject.getJSONObject("data");
                            } else {
                                childObject = jsonObject;  // 没有 data 字段时直接传整个响应
                            }

                            ApiClient.post(apiClient, new UiUpdateTask2(
                                    resultCallback,
                                    0,
                                    childObject
                            ));

                        } else {
                            String message = jsonObject.optString("message", "请求失败");
                            ApiClient.post(apiClient, new ErrorCallbackRunnable(resultCallback, message, 1));
                        }
                    } else {
                        String error = jsonObject.optString("error", "请求失败");
                        ApiClient.post(apiClient, new ErrorCallbackRunnable(resultCallback, error, 0));
                    }
                } catch (Exception e) {
                    Log.e("SHOPAPP", "Parse error: " + e.getMessage(), e);
                    ApiClient.post(apiClient, new ParseErrorRunnable(resultCallback, e, 0));
                }
                return;
            default:
                ResultCallback resultCallback2 = this.callback;
                ApiClient apiClient2 = this.client;
                try {
                    String string = httpResponse.body() != null ? httpResponse.body().string() : "[]";
                    Log.d("SHOPAPP", "Response: " + string);
                    // A bare array, like the "[]" for no body, is the list itself.
                    JSONObject jSONObject = string.trim().startsWith("[") ? new JSONObject().put("data", new JSONArray(string)) : new JSONObject(string);
                    if (jSONObject.has("success") && !jSONObject.getBoolean("success")) {
                        String optString = jSONObject.optString("error", "请求失败");
                        ApiClient.post(apiClient2, new ErrorCallbackRunnable(resultCallback2, optString, 2));
                        return;
                    } else if (jSONObject.has("code") && jSONObject.getInt("code") != 200) {
                        String optString2 = jSONObject.optString("message", "请求失败");
                        ApiClient.post(apiClient2, new ErrorCallbackRunnable(resultCallback2, optString2, 3));
                        return;
                    } else {
                        JSONArray optJSONArray = jSONObject.optJSONArray("data");
                        if (optJSONArray == null) {
                            optJSONArray = new JSONArray();
                        }
                        ApiClient.post(apiClient2, new UiUpdateTask2(resultCallback2, 1, optJSONArray));
                        return;
                    }
                } catch (Exception e2) {
                    Log.e("SHOPAPP", "Parse error: " + e2.getMessage(), e2);
                    ApiClient.post(apiClient2, new ParseErrorRunnable(resultCallback2, e2, 1));
                    return;
                }
        }
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        switch (this.mode) {
            case 0:
                Log.e("SHOPAPP", "Network error: " + iOException.getMessage(), iOException);
                ResultCallback resultCallback = this.callback;
                ApiClient apiClient = this.client;
                NetworkErrorRunnable networkErrorRunnable = new NetworkErrorRunnable(resultCallback, iOException, 0);
                ApiClient.post(apiClient, networkErrorRunnable);
                return;
            default:
                Log.e("SHOPAPP", "Network error: " + iOException.getMessage(), iOException);
                ResultCallback resultCallback2 = this.callback;
                ApiClient apiClient2 = this.client;
                NetworkErrorRunnable networkErrorRunnable2 = new NetworkErrorRunnable(resultCallback2, iOException, 1);
                ApiClient.post(apiClient2, networkErrorRunnable2);
                return;
        }
    }
}

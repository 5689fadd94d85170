/*
 * Turns a finished OkHttp call into one ResultCallback result on the main thread. onResponse and
 * onFailure run on OkHttp's worker thread, so every outcome is wrapped in a runnable and posted
 * through ApiClient.post. Mode 0 expects a JSON object reply and mode 1 a list; both judge success
 * only by the body's optional success and code fields, never by the HTTP status.
 */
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
                    // The body can be read only once; a missing body is treated as an empty
                    // object, which passes both checks and delivers {} as the result.
                    String responseText = httpResponse.body() != null ? httpResponse.body().string() : "{}";
                    Log.d("SHOPAPP", "Response: " + responseText);
                    JSONObject json = new JSONObject(responseText);

                    // An absent success field counts as success; only an explicit false fails, and
                    // a value getBoolean cannot read throws into the parse-error path.
                    if (!json.has("success") || json.getBoolean("success")) {
                        // The code field, when present, must be exactly 200: {"code":201} is
                        // reported as an error with the reply's message.
                        if (!json.has("code") || json.getInt("code") == 200) {
                            Object data;
                            if (json.has("data")) {
                                // getJSONObject throws when data is a list or a string, so object
                                // endpoints whose data is not an object end up as parse errors.
                                data = json.getJSONObject("data");
                            } else {
                                data = json;  // 没有 data 字段时直接传整个响应
                            }

                            ApiClient.post(apiClient, new UiUpdateTask2(
                                    resultCallback,
                                    0,
                                    data
                            ));

                        } else {
                            String message = json.optString("message", "请求失败");
                            ApiClient.post(apiClient, new ErrorCallbackRunnable(resultCallback, message, 1));
                        }
                    } else {
                        // This check reads the error field, while the code check above reads
                        // message.
                        String error = json.optString("error", "请求失败");
                        ApiClient.post(apiClient, new ErrorCallbackRunnable(resultCallback, error, 0));
                    }
                } catch (Exception e) {
                    // Any exception, including a failure while reading the body, is reported as a
                    // data parse error.
                    Log.e("SHOPAPP", "Parse error: " + e.getMessage(), e);
                    ApiClient.post(apiClient, new ParseErrorRunnable(resultCallback, e, 0));
                }
                return;
            default:
                ResultCallback resultCallback2 = this.callback;
                ApiClient apiClient2 = this.client;
                try {
                    String responseText = httpResponse.body() != null ? httpResponse.body().string() : "[]";
                    Log.d("SHOPAPP", "Response: " + responseText);
                    // A bare array, like the "[]" for no body, is the list itself.
                    JSONObject json = responseText.trim().startsWith("[") ? new JSONObject().put("data", new JSONArray(responseText)) : new JSONObject(responseText);
                    // Same two checks as the object branch, with success tested before code.
                    if (json.has("success") && !json.getBoolean("success")) {
                        String error = json.optString("error", "请求失败");
                        ApiClient.post(apiClient2, new ErrorCallbackRunnable(resultCallback2, error, 2));
                        return;
                    } else if (json.has("code") && json.getInt("code") != 200) {
                        String message = json.optString("message", "请求失败");
                        ApiClient.post(apiClient2, new ErrorCallbackRunnable(resultCallback2, message, 3));
                        return;
                    } else {
                        // optJSONArray returns null when data is missing or not a list, so
                        // {"data":{}} is delivered as an empty array rather than an error.
                        JSONArray items = json.optJSONArray("data");
                        if (items == null) {
                            items = new JSONArray();
                        }
                        ApiClient.post(apiClient2, new UiUpdateTask2(resultCallback2, 1, items));
                        return;
                    }
                } catch (Exception e) {
                    Log.e("SHOPAPP", "Parse error: " + e.getMessage(), e);
                    ApiClient.post(apiClient2, new ParseErrorRunnable(resultCallback2, e, 1));
                    return;
                }
        }
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // Connection failures, timeouts and cancellation land here; both modes report the same
        // network error and differ only in the tag passed on.
        switch (this.mode) {
            case 0:
                Log.e("SHOPAPP", "Network error: " + e.getMessage(), e);
                ResultCallback resultCallback = this.callback;
                ApiClient apiClient = this.client;
                NetworkErrorRunnable networkErrorRunnable = new NetworkErrorRunnable(resultCallback, e, 0);
                ApiClient.post(apiClient, networkErrorRunnable);
                return;
            default:
                Log.e("SHOPAPP", "Network error: " + e.getMessage(), e);
                ResultCallback resultCallback2 = this.callback;
                ApiClient apiClient2 = this.client;
                NetworkErrorRunnable networkErrorRunnable2 = new NetworkErrorRunnable(resultCallback2, e, 1);
                ApiClient.post(apiClient2, networkErrorRunnable2);
                return;
        }
    }
}

package app.fonts;

import okhttp3.Request;
import okhttp3.RequestBody;

// 构建 HTTP 请求（交给 OkHttp 的 Request.Builder）
public class HttpRequestBuilder {
    private final Request.Builder builder = new Request.Builder();

    public HttpRequestBuilder url(String url) {
        builder.url(url);
        return this;
    }

    public HttpRequestBuilder get() {
        builder.get();
        return this;
    }

    public HttpRequestBuilder method(String method, RequestBody body) {
        builder.method(method, body);
        return this;
    }

    public Request build() {
        return builder.build();
    }
}

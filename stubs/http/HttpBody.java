// Replacement for the app's small HTTP client package, handing on to OkHttp: a request body.
package http;

import okhttp3.RequestBody;

public final class HttpBody {
    final RequestBody body;

    private HttpBody(RequestBody body) {
        this.body = body;
    }

    public static HttpBody create(ContentType contentType, String content) {
        return new HttpBody(RequestBody.create(content, contentType.mediaType));
    }
}

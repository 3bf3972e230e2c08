// Replacement for the app's small HTTP client package, handing on to OkHttp: the client.
package http;

import okhttp3.OkHttpClient;

public final class HttpClient {
    private final OkHttpClient client = new OkHttpClient();

    public HttpCall newCall(HttpRequest request) {
        return new HttpCall(client.newCall(request.request));
    }
}

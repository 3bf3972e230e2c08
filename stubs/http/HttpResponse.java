// Replacement for the app's small HTTP client package, handing on to OkHttp: a response.
package http;

import java.io.IOException;

import okhttp3.Response;

public final class HttpResponse {
    private final Response response;

    HttpResponse(Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public String body() throws IOException {
        return response.body() == null ? null : response.body().string();
    }
}

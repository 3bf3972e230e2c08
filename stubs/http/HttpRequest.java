// Replacement for the app's small HTTP client package, handing on to OkHttp: a request. The setting
// http.host.<host> (a system property such as http.host.api.example=http://127.0.0.1:8080) sends the requests
// for that host to the given scheme, host and port instead, leaving the path and query as they are.
package http;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class HttpRequest {
    final Request request;

    private HttpRequest(Request request) {
        this.request = request;
    }

    public static final class Builder {
        private final Request.Builder builder = new Request.Builder();

        public Builder url(String url) {
            HttpUrl target = HttpUrl.get(url);
            String redirect = System.getProperty("http.host." + target.host());
            if (redirect != null) {
                HttpUrl to = HttpUrl.get(redirect);
                target = target.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
            }
            builder.url(target);
            return this;
        }

        public Builder header(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public Builder post(HttpBody body) {
            builder.post(body.body);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(builder.build());
        }
    }
}

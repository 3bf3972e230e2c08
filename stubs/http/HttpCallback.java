// Replacement for the app's small HTTP client package, handing on to OkHttp: an asynchronous call's answer.
package http;

import java.io.IOException;

public interface HttpCallback {
    void onFailure(HttpCall call, IOException e);

    void onResponse(HttpCall call, HttpResponse response) throws IOException;
}

// Replacement for the app's small HTTP client package, handing on to OkHttp: one call, run in the background.
package http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class HttpCall {
    private final Call call;

    HttpCall(Call call) {
        this.call = call;
    }

    public void enqueue(HttpCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onFailure(HttpCall.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try (response) {
                    callback.onResponse(HttpCall.this, new HttpResponse(response));
                }
            }
        });
    }
}

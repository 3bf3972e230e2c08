package p.haeg.adnetwork;

import org.json.JSONObject;

/** One HTTP request the SDK sends: method, url, JSON body and who hears the answer. */
public class NetworkRequest<T> {
    public final HttpMethod method;
    public final String url;
    public final JSONObject body;
    public final ResponseListener<T> listener;

    public NetworkRequest(HttpMethod method, String url, JSONObject body, ResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.listener = listener;
    }
}

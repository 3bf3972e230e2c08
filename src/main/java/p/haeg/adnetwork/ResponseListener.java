package p.haeg.adnetwork;

/** The network's answer to one request. */
public interface ResponseListener<T> {
    void onSuccess(String rawResponse, String url, T data);

    void onFailure(String url, int code, String message);
}

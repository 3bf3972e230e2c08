package p.haeg.adnetwork;

/** Told how a request to the SDK's service ended: the result, the raw answer or url, and the parsed answer. */
public interface ResultCallback<T> {
    void onResult(ConfigResultType result, String key, T data);

    /** A task's result, as a successful answer with no key. */
    default void onResult(T data) {
        onResult(ConfigResultType.SUCCESS, null, data);
    }
}

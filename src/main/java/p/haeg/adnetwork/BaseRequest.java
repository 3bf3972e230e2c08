package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A request to the SDK's service: what it reports (its AdRequest), how it is sent, and who hears the result. */
public abstract class BaseRequest<T> {
    @NonNull
    protected final AdRequest apiKey;
    @Nullable
    protected final Class<T> responseClass;
    @Nullable
    protected ResultCallback<T> baseCallback;
    /** How many times it has been sent. */
    protected int attempts;

    protected BaseRequest(@NonNull AdRequest apiKey, @Nullable Class<T> responseClass, @Nullable ResultCallback<T> callback) {
        this.apiKey = apiKey;
        this.responseClass = responseClass;
        this.baseCallback = callback;
    }

    @NonNull
    public abstract NetworkRequest<T> buildRequest();

    @Nullable
    public Class<T> getResponseClass() {
        return responseClass;
    }

    /** Whether a request that could not reach the service is sent again. */
    public boolean isRetryable() {
        return false;
    }
}

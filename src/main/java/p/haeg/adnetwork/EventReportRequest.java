/*
 * Posts an event report as JSON to an endpoint assembled from the block-list config, and relays
 * the outcome to the base callback.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EventReportRequest extends BaseRequest<ApiResponse> {

    public EventReportRequest(@NonNull AdRequest requestContext, @Nullable Class<ApiResponse> responseClazz, @Nullable ResultCallback<ApiResponse> requestListener) {
        super(requestContext, responseClazz, requestListener);
    }

    @NonNull
    @Override
    public NetworkRequest<ApiResponse> buildRequest() {
        // The URL is "https:" followed by apiUrl and then evEndpoint, so apiUrl supplies the
        // leading "//"; a key missing from the config falls back to its default. The body is the
        // meta JSON of the inherited apiKey.
        return new NetworkRequest<>(
                HttpMethod.POST,
                "https:" + SdkConfigHolder.INSTANCE.getBlockListHolder().optString("apiUrl", "//gateway.example/api/") + SdkConfigHolder.INSTANCE.getBlockListHolder().optString("evEndpoint", "event"),
                apiKey.toMetaJson(),
                new ResponseListener<ApiResponse>() {

                    @Override
                    public void onFailure(String url, int statusCode, @Nullable String error) {
                        // The callback is read when the response arrives, so a null callback
                        // simply skips reporting.
                        ResultCallback<ApiResponse> requestListener = EventReportRequest.this.baseCallback;
                        if (requestListener != null) {
                            // The status code and error text are dropped; the listener sees only
                            // FAILURE with a null url and null data.
                            requestListener.onResult(ConfigResultType.FAILURE, null, null);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull String url, @NonNull String headers, @Nullable ApiResponse data) {
                        ResultCallback<ApiResponse> requestListener = EventReportRequest.this.baseCallback;
                        if (requestListener != null) {
                            // The response headers are not passed on; only the url and parsed data
                            // reach the listener.
                            requestListener.onResult(ConfigResultType.SUCCESS, url, data);
                        }
                    }
                }
        );
    }

    @Nullable
    @Override
    public Class<ApiResponse> getResponseClass() {
        // Always ApiResponse.class, whatever class was passed to the constructor.
        return ApiResponse.class;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

}

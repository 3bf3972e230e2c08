/*
 * Posts the configuration body to the debug endpoint and reports the outcome to an optional
 * callback. The request is never retried.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DebugRequest extends BaseRequest<ApiResponse> {


    public DebugRequest(@NonNull AdRequest apiKey, @Nullable Class<ApiResponse> responseType, @Nullable ResultCallback<ApiResponse> callback) {
        super(apiKey, responseType, callback);

    }

    @NonNull
    @Override
    public NetworkRequest<ApiResponse> buildRequest() {
        // The base path and the endpoint name are read from the block-list holder, with built-in
        // fallbacks. The https scheme is prepended, so the stored base must not include a scheme
        // of its own.
        String url = "https:" + SdkConfigHolder.INSTANCE.getBlockListHolder().optString("apiUrl", "//service.example/api/") + SdkConfigHolder.INSTANCE.getBlockListHolder().optString("dbgEndpoint", "debug");

        return new NetworkRequest<>(HttpMethod.POST, url, apiKey.getConfigBody(), new ResponseListener<ApiResponse>() {
            @Override
            public void onSuccess(@NonNull String code, @NonNull String body, @Nullable ApiResponse parsedBody) {
                // The callback may be null, so it is checked before the code and parsed response
                // are forwarded.
                if (baseCallback != null) {
                    baseCallback.onResult(ConfigResultType.SUCCESS, code, parsedBody);
                }
            }

            @Override
            public void onFailure(String code, int type, @Nullable String body) {
                if (baseCallback != null) {
                    // Failures drop the code and body; the callback sees only FAILURE with nulls.
                    baseCallback.onResult(ConfigResultType.FAILURE, null, null);
                }
            }
        });
    }

    @Nullable
    @Override
    public Class<ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}

/*
 * Sends a one-off report for the given timestamp to the report endpoint, with no callback and no
 * retry.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReportRequest extends BaseRequest<ApiResponse> {

    /**
     * Used when buildRequest creates the body through getReportBody.
     */
    public final long timestamp;

    public ReportRequest(long timestamp, @NonNull AdRequest apiKey) {
        super(apiKey, ApiResponse.class, null);
        this.timestamp = timestamp;
    }

    @NonNull
    @Override
    public NetworkRequest<ApiResponse> buildRequest() {
        String url = "https:" + SdkConfigHolder.INSTANCE.getBlockListHolder().optString("apiUrl", "//service.example/api/") + SdkConfigHolder.INSTANCE.getBlockListHolder().optString("reportEndpoint", "report");

        // Both listener methods are empty, so the outcome of the request is not observed.
        return new NetworkRequest<>(HttpMethod.POST, url, apiKey.getReportBody(timestamp), new ResponseListener<ApiResponse>() {
            @Override
            public void onSuccess(@NonNull String status, @NonNull String code, @Nullable ApiResponse parsedBody) {

            }

            @Override
            public void onFailure(String code, int type, @Nullable String body) {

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

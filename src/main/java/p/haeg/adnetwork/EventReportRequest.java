package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EventReportRequest extends BaseRequest<ApiResponse> {

    public EventReportRequest(@NonNull RequestContext requestContext, @Nullable Class<ApiResponse> responseClazz, @Nullable RequestListener<ApiResponse> requestListener) {
        super(requestContext, responseClazz, requestListener);
    }

    @NonNull
    @Override
    public HttpRequest<ApiResponse> buildRequest() {
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + SdkConfigHolder.instance.getBlockListHolder().getString("apiUrl", "//gateway.example/api/") + SdkConfigHolder.instance.getBlockListHolder().getString("evEndpoint", "event"),
                RequestDefaults.getHeaders(),
                new ResponseCallback<ApiResponse>() {

                    @Override
                    public void onFailure(String url, int statusCode, @Nullable String error) {
                        // The listener is read on each callback and may be null. A failure passes
                        // neither a URL nor data.
                        RequestListener<ApiResponse> requestListener = EventReportRequest.this.listener;
                        if (requestListener != null) {
                            requestListener.onResult(ConfigResultType.FAILURE, null, null);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull String url, @NonNull String headers, @Nullable ApiResponse data) {
                        RequestListener<ApiResponse> requestListener = EventReportRequest.this.listener;
                        if (requestListener != null) {
                            requestListener.onResult(ConfigResultType.SUCCESS, url, data);
                        }
                    }
                }
        );
    }

    @Nullable
    @Override
    public Class<ApiResponse> getResponseClass() {
        return ApiResponse.class;
    }

    @Override
    public boolean shouldRetry() {
        // Every request of this type asks to be retried.
        return true;
    }

}

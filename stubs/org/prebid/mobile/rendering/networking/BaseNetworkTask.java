// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): the network task that fetched a bid
// response, holding the response's text once it is done.
package org.prebid.mobile.rendering.networking;

public class BaseNetworkTask {
    private final GetUrlResult result = new GetUrlResult();

    /** Stand-in only: a task that fetched this response. */
    public BaseNetworkTask(String responseString) {
        result.responseString = responseString;
    }

    public GetUrlResult get() {
        return result;
    }

    public static class GetUrlResult {
        public String responseString;
    }
}

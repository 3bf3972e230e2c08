// Stand-in for the BidMachine SDK's ad (an ad service, not rebuilt): what every BidMachine ad holds, its auction
// result and the markup of the creative that the start or a test hands in, rendered in the ad's WebView.
package io.bidmachine;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import io.bidmachine.models.AuctionResult;

import org.json.JSONObject;

public abstract class BidMachineAd<SelfType, AdRequestType, AdObjectType, AdObjectParamsType, UnifiedAdRequestParamsType,
        AdListenerType> {
    private final AuctionResult auctionResult;
    private final String adMarkup;
    private final AdWebView webView;

    protected BidMachineAd(Context context, String creative, CreativeFormat creativeFormat) {
        this.auctionResult = new AuctionResult("bm-" + Integer.toHexString(creative.hashCode()), creativeFormat);
        this.adMarkup = creative;
        this.webView = new AdWebView(context, creative);
    }

    /** An ad that renders no markup of its own (a native ad: the app renders its assets). */
    protected BidMachineAd(String creativeId, CreativeFormat creativeFormat) {
        this.auctionResult = new AuctionResult(creativeId, creativeFormat);
        this.adMarkup = null;
        this.webView = null;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    /** The stand-in's own: the view that renders the creative. */
    public WebView getWebView() {
        return webView;
    }

    /** The WebView a BidMachine ad renders its markup in; it answers the page-source script with that markup. */
    static final class AdWebView extends WebView {
        private final String markup;

        AdWebView(Context context, String markup) {
            super(context);
            this.markup = markup;
            loadDataWithBaseURL("https://api.bidmachine.io/", markup, "text/html", "utf-8", null);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            if (resultCallback != null) {
                resultCallback.onReceiveValue(script.contains("outerHTML") ? JSONObject.quote(markup) : "null");
            }
        }
    }
}

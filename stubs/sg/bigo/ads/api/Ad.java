// Stand-in for the Bigo Ads SDK's ad (an ad service, not rebuilt): what every Bigo ad holds. The creative that the
// start or a test hands in is the ad's markup, rendered in the ad's WebView.
package sg.bigo.ads.api;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public abstract class Ad {
    private final String creativeId;
    private final String adMarkup;
    private final AdWebView webView;
    private AdInteractionListener interactionListener;

    protected Ad(Context context, String creative) {
        this.creativeId = "bigo-" + Integer.toHexString(creative.hashCode());
        this.adMarkup = creative;
        this.webView = new AdWebView(context, creative);
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public AdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    /** The stand-in's own: the view that renders the creative. */
    public WebView getWebView() {
        return webView;
    }

    public void destroy() {
        interactionListener = null;
    }

    /** The WebView a Bigo ad renders its markup in; it answers the page-source script with that markup. */
    static final class AdWebView extends WebView {
        private final String markup;

        AdWebView(Context context, String markup) {
            super(context);
            this.markup = markup;
            loadDataWithBaseURL("https://api.bigo.sg/", markup, "text/html", "utf-8", null);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            if (resultCallback != null) {
                resultCallback.onReceiveValue(script.contains("outerHTML") ? JSONObject.quote(markup) : "null");
            }
        }
    }
}

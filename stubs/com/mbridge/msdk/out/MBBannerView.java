// Stand-in for the Mintegral SDK's MBBannerView (an ad service, not rebuilt): a banner that keeps the bid it won, an
// OpenRTB bid object (its markup in "adm", creative id in "crid"), and renders the markup in a WebView.
package com.mbridge.msdk.out;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MBBannerView extends FrameLayout {
    private final JSONObject bid = new JSONObject();

    public MBBannerView(Context context, String markup) {
        super(context);
        try {
            bid.put("adm", markup).put("crid", "mb-" + Integer.toHexString(markup.hashCode()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL("https://ads.mintegral.example/", markup, "text/html", "utf-8", null);
        addView(webView);
    }
}

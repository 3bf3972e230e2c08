// Stand-in for the Bigo Ads SDK's banner ad (an ad service, not rebuilt): its view is the creative's WebView.
package sg.bigo.ads.api;

import android.content.Context;
import android.view.View;

public class BannerAd extends Ad {
    /** The stand-in's own: a banner that serves the given creative. */
    public BannerAd(Context context, String creative) {
        super(context, creative);
    }

    public View adView() {
        return getWebView();
    }
}

// Stand-in for the Vungle SDK class BannerView (the ad service is not rebuilt): the banner's view, holding the
// WebView its creative renders in.
package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.vungle.ads.internal.ui.VungleWebView;

public class BannerView extends FrameLayout {
    public BannerView(Context context, String markup) {
        super(context);
        addView(new VungleWebView(context, markup));
    }
}

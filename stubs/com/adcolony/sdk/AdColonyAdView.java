// Stand-in for the AdColony SDK's banner view (an ad service, not rebuilt): it shows its creative in a WebView.
package com.adcolony.sdk;

import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private final String zoneId;
    private AdColonyAdViewListener listener;
    private final String adInfo;

    AdColonyAdView(String zoneId, String creative, AdColonyAdViewListener listener) {
        super(AdColony.getContext());
        this.zoneId = zoneId;
        this.adInfo = AdColony.adInfo(zoneId);
        this.listener = listener;
        addView(new AdColonyWebView(getContext(), creative));
    }

    public String getZoneId() {
        return zoneId;
    }

    public AdColonyAdViewListener getListener() {
        return listener;
    }

    /** Stand-in helper: what a user's tap on the banner reports. */
    public void performAdClick() {
        if (listener != null) {
            listener.onClicked(this);
        }
    }

    public boolean destroy() {
        removeAllViews();
        listener = null;
        return true;
    }
}

// Stand-in for the AdColony SDK's interstitial (an ad service, not rebuilt): show() opens AdColony's screen, whose
// WebView the ad's session holds while it shows.
package com.adcolony.sdk;

import android.content.Intent;

public class AdColonyInterstitial {
    private final String zoneId;
    private final String creative;
    private AdColonyInterstitialListener listener;
    private final AdSession session = new AdSession();
    private final String adInfo;

    AdColonyInterstitial(String zoneId, String creative, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.adInfo = AdColony.adInfo(zoneId);
        this.creative = creative;
        this.listener = listener;
    }

    /** The ad's state while it shows: the WebView its creative plays in. */
    static final class AdSession {
        AdColonyWebView webView;
    }

    public String getZoneID() {
        return zoneId;
    }

    public AdColonyInterstitialListener getListener() {
        return listener;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    String getCreative() {
        return creative;
    }

    AdSession getSession() {
        return session;
    }

    /** Opens AdColony's screen with this ad; false when it already showed. */
    public boolean show() {
        if (session.webView != null) {
            return false;
        }
        AdColonyInterstitialActivity.pending = this;
        android.content.Context context = AdColony.getContext();
        context.startActivity(new Intent(context, AdColonyInterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}

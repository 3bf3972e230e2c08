// Stand-in for the Prebid Mobile SDK's adapter for Google Mobile Ads mediation of banners (an ad service, not
// rebuilt): its WebView, which Google's banner view shows, serves the winning bid's creative.
package org.prebid.mobile.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.internal.AdWebView;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;

public class PrebidBannerAdapter implements MediationAdapter {
    private final String configId;

    public PrebidBannerAdapter(String configId) {
        this.configId = configId;
    }

    /** A banner adapter loads no fullscreen ad. */
    @Override
    public void loadAd(Context context, FullScreenAd ad, String creative) {
        throw new UnsupportedOperationException("banner adapter");
    }

    @Override
    public View loadBannerAd(Context context, String creative) {
        return new AdWebView(context, creative);
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("config_id", configId);
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd ad) {
        throw new UnsupportedOperationException("banner adapter");
    }
}

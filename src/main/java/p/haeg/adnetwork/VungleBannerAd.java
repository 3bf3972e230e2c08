/*
 * Tracks a Vungle banner. The constructor builds a feature model with no fullscreen activity names
 * and no player config. It then loads the Vungle banner config and initialises the ad. bindAd
 * creates renderer through createAd and exposes it as adObject. When the ad loads, the code looks
 * for the creative WebView inside the banner view and attaches it to adRef. If no WebView is there
 * yet, it asks ReflectionHelper to search at the config's depth and attach the WebView when found.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerView;

import java.util.Collections;

public class VungleBannerAd extends AdNetworkWrapperBase {

    public VungleBannerConfig config;
    /** The Vungle data holder createAd builds. */
    public VungleAdAdapter renderer;

    public VungleBannerAd(@NonNull AdHolder adHolder) {
        super(adHolder,
                new FeatureManager(new AdDataParams(adHolder.getEventBus(), adHolder.getScope(), AdSdk.VUNGLE,
                        Collections.emptyList(), AdFormat.BANNER, adHolder.getMediatorData().getAdSdkOrigin(),
                        adHolder.getMediatorData().getPlacementId(), null)), true);
        fetchConfig();
        initAd(adHolder.getAdView(), adHolder.getMediatorData(), null, new HtmlDataEnricher());
    }

    private void attachView(int md, WebView webView) {
        adRef.attachWebView(webView);
    }

    @Override
    public void onAdShown(@Nullable Object listenerObject) {
        super.onAdShown(listenerObject);
    }

    public void createAd(Object loadedAd, AdContainer adContainer) {
        renderer = new VungleAdAdapter(loadedAd, null, adContainer, AdFormat.BANNER, new VungleAdMediatorData(AdFormat.BANNER), getEventBus());
    }

    @Override
    public void onRefresh() {
        fetchConfig();
    }

    @Override
    public void onAdLoaded(Object listenerObject) {
        super.onAdLoaded(listenerObject);
        // Both class checks run first, so the instanceof test and the cast never touch Vungle
        // classes that are absent at runtime.
        if (ClassChecker.isAvailable("com.vungle.ads.BannerAd") && ClassChecker.isAvailable("com.vungle.ads.BannerView")) {
            if (listenerObject instanceof BannerAd) {
                BannerView bannerView = ((BannerAd) listenerObject).getBannerView();

                WebView findWebView = WebViewFinder.findWebView(bannerView);

                if (findWebView != null) {
                    adRef.attachWebView(findWebView);
                } else {
                    // The web view is not attached yet, wait for it to appear inside the banner view
                    int md = config.getWebViewConfig().getMd();
                    ReflectionHelper.find(ReflectionId.VUNGLE_BANNER_WEBVIEW, WebView.class, bannerView, md, (it) -> attachView(md, it));
                }
            }
        }
    }

    /**
     * The cast assumes the registry stores a VungleBannerConfig for this SDK and format. onRefresh
     * calls this again to pick up a newer config.
     */
    public final void fetchConfig() {
        this.config = (VungleBannerConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
    }

    @Override
    public void bindAd(Object adView, AdContainer ad) {
        createAd(adView, ad);
        // renderer and adObject refer to the same adapter.
        adObject = renderer;
    }
}

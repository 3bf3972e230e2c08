/*
 * Builds a feature manager for the Mintegral banner format, then initializes the wrapper with the
 * publisher's view and an HTML enricher. bindAd wraps each view in a MintegralBannerAd with the
 * registered banner config, and onAdLoaded hands that ad's markup to the JS wrapper flow.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * Mintegral banner handler: MintegralBannerAd reads the bid the loaded banner keeps, and its markup is checked as the
 * banner's WebView would be.
 */
public class MintegralBannerHandler extends AdNetworkWrapperBase {
    private MintegralBannerAd bannerAd;

    public MintegralBannerHandler(@NonNull AdHolder holder) {
        super(holder, new FeatureManager(new AdDataParams(holder.getEventBus(), holder.getScope(), AdSdk.MINTEGRAL,
                Collections.emptyList(), AdFormat.BANNER, holder.getMediatorData().getAdSdkOrigin(),
                holder.getMediatorData().getAdUnitId(), null)), false);
        initialize(holder.getAdView(), holder.getMediatorData(), null, new HtmlDataEnricher());
    }

    @Override
    public void bindAd(Object adView, AdContainer ad) {
        bannerAd = new MintegralBannerAd(adView, ad, (MintegralBannerConfig) AdSdkRegistry.getInstance().getConfig(AdSdk.MINTEGRAL, AdFormat.BANNER));
        adObject = bannerAd;
    }

    @Override
    public void onAdLoaded(Object adView) {
        super.onAdLoaded(adView);
        // bannerAd is set only in bindAd, so this expects bindAd to have run before any load; the
        // markup is read only after loadAd.
        bannerAd.loadAd();
        String markup = bannerAd.getMarkup();
        // A load with no markup hands nothing to the wrapper flow.
        if (markup != null) {
            getJsWrapperFlow().track(markup);
        }
    }
}

/*
 * Watches an AdColony interstitial for the SDK. The constructor builds the features from the
 * holder, loads the AdColony interstitial config, then hands the ad view and mediator data to
 * initialize. bindAd makes an AdColonyAdapter whose CidSource reads the creative id where that
 * config says. When the ad shows, the handler finds the AdColonyInterstitial object in the ad view
 * and polls it for the creative's WebView. It then attaches the JS wrapper to that WebView, or
 * reports it missing.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColonyInterstitial;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class AdColonyInterstitialHandler extends AdNetworkWrapperBase {

    public AdColonyInterstitialConfig interstitialMediator;
    /** What the handler knows of the loaded ad, also its adObject. */
    public AdColonyAdapter adapter;

    public AdColonyInterstitialHandler(@NonNull AdHolder holder) {
        super(holder, buildRequest(holder), false);
        // Comes before initialize, since bindAd passes this config on to its CidSource.
        loadMediator();
        initialize(holder.getAdView(), holder.getMediatorData(),null,null);
    }

    /**
     * Static because it is called inside the super call, before the instance exists; the list
     * names the activity AdColony shows its interstitial in.
     */
    public static FeatureManager buildRequest(AdHolder holder) {
        return new FeatureManager(new AdDataParams(
                holder.getEventBus(),
                holder.getScope(),
                AdSdk.ADCOLONY,
                AdUtils.listOf("com.adcolony.sdk.AdColonyInterstitialActivity"),
                AdFormat.INTERSTITIAL,
                holder.getMediatorData().getAdSdkOrigin(),
                holder.getMediatorData().getAdUnitId(),
                null
        ));
    }

    @Override
    public void bindAd(Object adView, AdContainer container) {
        adapter = new AdColonyAdapter(
                adView,
                getPackageNames(),
                container,
                new CidSource(adFormat, interstitialMediator, ReflectionId.ADCOLONY_INTERSTITIAL_CID),
                getEventDispatcher());
        // One object serves as the base's adObject and as the adapter that refresh and
        // onAdDisplayed use.
        adObject = adapter;
    }

    @Override
    public void onAdDisplayed(Object adView) {
        super.onAdDisplayed(adView);

        Activity activity = ActivityProvider.getCurrentActivity();
        adapter.setActivity(activity);
        getEventDispatcher().dispatch(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);

        Integer interstitialMdValue = interstitialMediator.getObjConfig().getMd();

        // Searches the ad view for the AdColonyInterstitial within the depth the config's md
        // gives; without it nothing is polled.
        Object interstitialObj = ReflectionHelper.find(AdColonyInterstitial.class, adView, interstitialMdValue);
        if (interstitialObj == null) return;

        // Taken before polling, so that a missing WebView is reported with the whole time spent
        // looking.
        final long timestamp = System.currentTimeMillis();

        final RefDynamicPollerConfigAdNetworksDetails config = interstitialMediator.getPollerConfig();
        final PollerConfig pollerConfig = new PollerConfig(
                config.getInitialDelayMS(),
                config.getTimeoutMS(),
                config.getDelayMultiplayer(),
                getHolder().getScope(),
                "AdColonyInterstitialHandler", // the storage key of its poll durations
                "Adcolony Webview"
        );
        // renderWebView is the lookup the poller repeats under the config's delay, multiplier and
        // timeout; handleDisplayed gets what it found, null included.
        DynamicPoller.Companion.poll(
                pollerConfig,
                () -> renderWebView(interstitialObj),
                webView -> handleDisplayed(interstitialObj, timestamp, webView)
        );
    }

    private WebView renderWebView(Object interstitialObj) {
        return ReflectionHelper.find(ReflectionId.ADCOLONY_REWARDED_WEBVIEW, WebView.class,
                interstitialObj, interstitialMediator.getWebViewConfig().getMd());
    }

    /**
     * Returns Unit so that it can serve as the poller's Kotlin callback.
     */
    private kotlin.Unit handleDisplayed(Object interstitialObj, long timestamp, WebView webView) {
        // No WebView was found, so it is reported missing with the time spent since timestamp,
        // e.g. 1500 after 1.5 s.
        if (webView == null) {
            getEventRegistry().reportMissingWebView(
                    interstitialObj, interstitialMediator.getWebViewConfig().getMd(),
                    AdColonyInterstitialHandler.class,
                    "onAdDisplayed",
                    System.currentTimeMillis() - timestamp
            );
        } else {
            getJsWrapperFlow().attach(webView);
        }
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public void refresh() {
        adapter.refresh();}

    @Override
    public void onAdLoaded(Object adView) {
        super.onAdLoaded(adView);
        // The ad unit tracks the ad only when the holder has both a resource and an ad unit; the
        // reason given says the ad is checked on display.
        if (getHolder().getResource() != null && getHolder().getAdUnit() != null) {
            getHolder().getAdUnit().track(
                    getHolder().getAdView(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.ADCOLONY,
                            getHolder().getMediatorData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getHolder().getResource(),
                    getHolder().getListener());
        }
    }

    public final void loadMediator() {
        interstitialMediator  = (AdColonyInterstitialConfig) AdSdkRegistry.getInstance().getMediatorConfig(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL);
    }
}

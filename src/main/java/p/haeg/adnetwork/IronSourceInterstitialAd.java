/*
 * Tracks an interstitial whose ad is shown in a controller activity. Construction builds a feature
 * manager from the holder, loads the network's interstitial config and binds the holder's ad view.
 * On display, if the controller activity class exists, the code posts the activity, lets the
 * container read its id from it, and attaches the activity's WebView to the JS wrapper flow. When
 * no WebView is found directly, it falls back to a reflection lookup. Loading records the ad as
 * validated on display instead of waiting.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.sdk.controller.ControllerActivity;

public class IronSourceInterstitialAd extends AdNetworkWrapperBase {

    public IronSourceInterstitialConfig webAd;

    public IronSourceInterstitialAd(@NonNull AdHolder adParams) {
        super(adParams, new FeatureManager(new AdDataParams(adParams.getEventBus(),
                adParams.getScope(),
                AdSdk.IRONSOURCE,
                IronSourceActivityNames.Companion.getClassNames(),
                AdFormat.INTERSTITIAL,
                adParams.getMediatorData().getAdSdkOrigin(),
                adParams.getMediatorData().getPlacementId(),
                null)), false
        );

        // Must run before any display, since the reflection fallback reads webAd.
        loadWebAd();

        bindAdWithType(adParams.getAdView(), adParams.getMediatorData(), null, null);
    }

    @Override
    public void onAdDisplayed(Object maybeActivity) {
        super.onAdDisplayed(maybeActivity);
        // The cast below needs the class at runtime. Without it, display tracking ends after the
        // base handling.
        if (!ClassChecker.isClassAvailable("com.ironsource.sdk.controller.ControllerActivity"))
            return;

        try {
            // A foreground activity of another type throws ClassCastException, which is caught
            // below and logged.
            ControllerActivity activity = (ControllerActivity) ForegroundActivityTracker.INSTANCE.getCurrentActivity();
            getEventListener().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);

            if (activity == null) {
                return;
            }
            adObject.getTrackingId(activity);
            WebView webView = WebViewFinder.find(activity.getWindow().getDecorView());
            if (webView != null) {
                attachWebView(webView, activity);
            } else {
                showWebViewFallback(activity);
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    private void attachViewFromActivity(ControllerActivity activity, WebView webView) {
        attachWebView(webView, activity);
    }

    public final void attachWebView(WebView webView, ControllerActivity activity) {
        getJsWrapperFlow().attach(webView);
    }

    // Looks the WebView up through the configured reflection path when it isn't found directly.
    public final void showWebViewFallback(ControllerActivity activity) {
        ReflectionHelper.findFieldWithCallback(ReflectionId.IRONSOURCE_INTERSTITIAL_WEBVIEW, WebView.class, activity,
                webAd.getWebViewConfig().getActualMd(getParams().getMediatorData().getAdSdkOrigin(), AdFormat.INTERSTITIAL),
                view -> { attachViewFromActivity(activity, (WebView) view); return kotlin.Unit.INSTANCE; });
    }

    @Override
    public void bindAd(Object adObject, AdContainer adUnit) {
        // Each bind replaces adObject with a new container.
        this.adObject = new IronSourceInterstitialAdContainer(adObject, getPackageNames(), adUnit, getEventListener());
    }

    public void refreshAd() {
        loadWebAd();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Callers are told not to wait for verification, matching onAdLoaded, which marks the ad
        // as validated on display.
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // Tracking is skipped when the params carry no ad unit.
        if (getParams().getAdUnit() != null) {
            getParams().getAdUnit().track(getParams().getMediatorData().getReferent(), AdFormat.INTERSTITIAL, AdSdk.IRONSOURCE, getParams().getMediatorData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getParams().getResource(), getParams().getListener());
        }
    }

    public final void loadWebAd() {
        webAd = (IronSourceInterstitialConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }


}

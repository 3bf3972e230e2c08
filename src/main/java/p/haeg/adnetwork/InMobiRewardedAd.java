/*
 * Wraps an InMobi interstitial that is used as a rewarded ad. The handler gets hold of the
 * publisher's listener, swaps in its own listener, and restores the publisher's listener when the
 * ad is shown. initBannerListener stores the publisher's listener in adListener, and
 * attachListener puts internalListener on the ad. Each internalListener callback first updates
 * tracking or adHandler, then forwards the event to adListener. On load success, the ad runs
 * through the network factory and the block check before adHandler is set, so all later callbacks
 * depend on that step.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import org.json.JSONObject;

import java.util.Map;

public class InMobiRewardedAd extends AdHandlerBase<InMobiInterstitial> {

    /**
     * Publisher listener that every internalListener callback forwards to when it is non-null. It
     * is cleared at the end of onShow, so any callback after that forwards nothing.
     */
    public InterstitialAdEventListener adListener = null;

    public InMobiRewardedAd(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        init();
    }


    @NonNull
    public AdContainer createAdInfo(InMobiInterstitial value, String placement, Object extra) {
        // placement and extra are ignored. onAdLoadSucceeded sets the placement afterwards from
        // the creative ID.
        return new AdContainer(AdSdk.INMOBI, value, AdFormat.REWARDED);
    }

    @Override
    public void onShow() {
        // Give the publisher's original listener back to the ad before releasing
        if(viewRef!=null&&viewRef.get()!=null) viewRef.get().setListener(adListener);
        super.onShow();
        // Cleared after being handed back, so this handler no longer holds the publisher's
        // listener.
        adListener = null;
    }

    @Nullable
    @Override
    public Object createAdView() {
        // This format has no view to build, so it always returns null.
        return null;
    }

    @Override
    public void initBannerListener() {
        // Builds an InterstitialAdEventListener proxy from the ad through reflection keyed by
        // INMOBI_REWARDED_LISTENER. Call this before attachListener, because attachListener
        // overwrites the ad's listener with internalListener.
        adListener = ReflectionHelper.createProxy(
                ReflectionId.INMOBI_REWARDED_LISTENER,
                InterstitialAdEventListener.class,
                viewRef.get(),
                3
        );
    }

    @Override
    public void attachListener() {
      // Does nothing if the ad reference is missing or already collected, so internalListener is
      // then never installed.
      if(viewRef!=null&&viewRef.get()!=null)viewRef.get().setListener(internalListener);
    }

    /**
     * Ad-side listener. Each method does this SDK's work first and forwards the same arguments to
     * adListener last, so the publisher still receives every event.
     */
    public final InterstitialAdEventListener internalListener = new InterstitialAdEventListener() {

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            if (adListener != null)
                adListener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {

            onLoadCompleted();
            // The buyer name falls back to the InMobi SDK name. With no bid info it stays that
            // name. With bid info that lacks "buyerName", optString returns the same fallback.
            // Only a present "buyerName" value replaces it.
            String buyerName = AdSdk.INMOBI.getName();
            JSONObject bidInfo = adMetaInfo.getBidInfo();
            if (bidInfo != null) {
                buyerName = bidInfo.optString("buyerName", AdSdk.INMOBI.getName());
            }
            AdContainer adInfo = createAdInfo(viewRef.get(), null, null);
            // The creative ID becomes the placement, replacing the null passed to createAdInfo.
            adInfo.setPlacement(adMetaInfo.getCreativeID());
            adInfo.setAdSdk(AdSdk.INMOBI);
            AbstractAdNetwork adNetwork = AdNetworkFactory.INSTANCE.create(
                    createAdHandle(viewRef.get(), adInfo, buyerName));
            // A blocked ad returns here. adHandler keeps its previous value, and the publisher
            // never receives onAdLoadSucceeded.
            if (isBlocked(adNetwork, AdFormat.REWARDED)) return;
            adHandler = adNetwork.getHandler();
            // The network may supply no handler. In that case the display, dismiss and click
            // callbacks skip the handler step.
            if (adHandler != null) adHandler.onAdLoaded(adNetwork.ensureReference());
            if (adListener != null)
                adListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (adListener != null)
                adListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            // The display is tracked even when no handler was set during load.
            eventTracker.trackDisplayed();
            if (adHandler != null) adHandler.onDisplayed(viewRef.get());
            if (adListener != null)
                adListener.onAdDisplayed(inMobiInterstitial, adMetaInfo);
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (adHandler != null) {
                // The close is reported before the handler is stopped.
                adHandler.onAdClosed();
                adHandler.onStop();
            }
            if (adListener != null) adListener.onAdDismissed(inMobiInterstitial);
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (adHandler != null) adHandler.onAdClicked();
            if (adListener != null) adListener.onAdClicked(inMobiInterstitial, map);
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (adListener != null) adListener.onAdDisplayFailed(inMobiInterstitial);
        }

        @Override
        public void onAdWillDisplay(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (adListener != null) adListener.onAdWillDisplay(inMobiInterstitial);
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
            // Runs the base listener's own handling before forwarding. The two payload callbacks
            // below follow the same order.
            super.onAdImpression(inMobiInterstitial);
            if (adListener != null) adListener.onAdImpression(inMobiInterstitial);
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (adListener != null)
                adListener.onRewardsUnlocked(inMobiInterstitial, map);
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            super.onRequestPayloadCreated(bytes);
            if (adListener != null)
                adListener.onRequestPayloadCreated(bytes);
        }

        @Override
        public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            if (adListener != null)
                adListener.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (adListener != null)
                adListener.onUserLeftApplication(inMobiInterstitial);
        }
    };
}

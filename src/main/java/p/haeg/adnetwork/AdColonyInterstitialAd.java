/*
 * Wraps the AdColony interstitial listener passed in the mediation params with a proxy that
 * forwards each callback to it, and builds a handler for the ad each time one opens. createAdView
 * returns the proxy instead of a view. Each proxy callback first calls the listener's own base
 * method. Click, close and open callbacks also inform adInstance. Last, each callback forwards to
 * the original listener when there is one. adInstance stays null until the first onOpened, so a
 * click or close before that reaches only the original listener.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class AdColonyInterstitialAd extends AdHandlerBase<AdColonyInterstitialWrapper> {

    public final AdColonyInterstitialListener adColonyListener;
    /** The handler of the ad that opened last; also the wrapper's adHandler. */
    @Nullable
    public AdInstance adInstance;

    /**
     * @param params - the new parameters for interstitial ad
     */
    public AdColonyInterstitialAd(@NonNull MediationParams params) {
        super(params);
        // A listener of another type makes this cast throw ClassCastException. A null listener
        // passes through and is checked in every callback.
        adColonyListener = (AdColonyInterstitialListener) params.getListener();
        initListeners();
    }

    /**
     * Both this proxy and the base class read adColonyListener and adInstance, so the fields must
     * be set before AdColony delivers events.
     */
    public final AdColonyInterstitialListener proxyListener = new AdColonyInterstitialListener() {

        @Override
        public void onAudioStarted(AdColonyInterstitial ad) {
            super.onAudioStarted(ad);
            if (adColonyListener != null) {
                adColonyListener.onAudioStarted(ad);
            }
        }

        @Override
        public void onAudioStopped(AdColonyInterstitial ad) {
            super.onAudioStopped(ad);
            if (adColonyListener != null) {
                adColonyListener.onAudioStopped(ad);
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (adColonyListener != null) {
                adColonyListener.onClicked(ad);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            // adInstance is not cleared after close, so a later click still reaches the handler of
            // the ad that closed.
            if (adInstance != null) {
                adInstance.onAdClosed();
                adInstance.onStop();
            }
            if (adColonyListener != null) {
                adColonyListener.onClosed(ad);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
            if (adColonyListener != null) {
                adColonyListener.onExpiring(ad);
            }
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            super.onIAPEvent(ad, product_id, engagement_type);
            if (adColonyListener != null) {
                adColonyListener.onIAPEvent(ad, product_id, engagement_type);
            }
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            if (adColonyListener != null) {
                adColonyListener.onLeftApplication(ad);
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            refreshAd();
            // A fresh handler is built on every open from the wrapper held in viewRef, so each
            // showing gets its own tracker. createAdInfo ignores the two null arguments.
            adInstance = new AdColonyInterstitialHandler(new AdHolder(eventTracker, createAdInfo((AdColonyInterstitialWrapper) viewRef.get(), null, null), ad, eventBus, ahListener, null, inAppBidding));
            // The base class's adHandler and this field point at the same handler, so base-class
            // logic and the proxy act on one object.
            adHandler = adInstance;
            // Marking shown comes first, then load and display fire back to back here at open
            // time, because the request-filled callback creates no handler.
            eventTracker.markShown();
            adInstance.onAdLoaded(ad);
            adInstance.onAdDisplayed(ad);
            if (adColonyListener != null) {
                adColonyListener.onOpened(ad);
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // Only forwards: no handler exists yet at fill time, so there is nothing to inform.
            if (adColonyListener != null) {
                adColonyListener.onRequestFilled(ad);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (adColonyListener != null) {
                adColonyListener.onRequestNotFilled(zone);
            }
        }
    };

    @Override
    public void initBannerListener() {
    }

    @Override
    public void attachListener() {
    }

    @Override
    public @Nullable Object createAdView() {
        return proxyListener;
    }

    /**
     * The result is always tagged as an AdColony interstitial whatever creativeId and ad are.
     */
    @NonNull
    public AdContainer createAdInfo(AdColonyInterstitialWrapper ref, String creativeId, Object ad) {
        return new AdContainer(AdSdk.ADCOLONY, ref, AdFormat.INTERSTITIAL);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}

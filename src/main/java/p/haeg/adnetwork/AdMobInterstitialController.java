/*
 * Wraps an AdMob interstitial's load callback and full-screen callback so the verification handler
 * sees load, show, click and dismiss events, and each event is then passed on to the publisher's
 * own callbacks. createAdView hands out interstitialLoadCallback. On load it stores the ad on the
 * view object and schedules processLoadedAd, which builds the AdContainer and AdHolder and
 * notifies adHandler. finishLoad then forwards the load to loadCallback, saves the ad's existing
 * full-screen callback in fullScreenCallback and installs fullScreenListener in its place.
 * dismissedFlag is shared by the SDK's dismissal and the event-bus path in dispatchDismissAsync,
 * so the publisher hears one dismissal per loaded ad. onDestroy unregisters the event-bus
 * callbacks and puts the saved callback back on the ad.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class AdMobInterstitialController extends AdHandlerBase<AHAdMobInterstitialAd> {

    /**
     * Callback the ad carried before fullScreenListener replaced it: captured in finishLoad,
     * forwarded to by every fullScreenListener event, and restored in onDestroy.
     */
    public FullScreenContentCallback fullScreenCallback;

    /**
     * Publisher's load callback taken from the mediation params; notifyAdLoaded and
     * onAdFailedToLoad forward to it.
     */
    public InterstitialAdLoadCallback loadCallback;
    /**
     * False after each onAdLoaded and after onDestroy, set on the first dismissal so later
     * dismissals return early.
     */
    public final AtomicBoolean dismissedFlag = new AtomicBoolean(false);
    /**
     * Event-bus registrations made in initCallbacks; onDestroy unregisters the same list.
     */
    public List<EventBusParams<?>> pendingCallbacks;

    public AdMobInterstitialController(@NonNull MediationParams managerData) {
        super(managerData);
        // Registers with eventBus only if it is already non-null when the constructor runs.
        initCallbacks();
        loadCallback = (InterstitialAdLoadCallback) managerData.getCallback();
        init();
    }


    public InterstitialAdLoadCallback interstitialLoadCallback = new InterstitialAdLoadCallback() {

        private void processLoadedAd(InterstitialAd interstitialAd) {
            if (viewRef != null && viewRef.get() != null) {
                // Uses the mediation adapter's class name from the response info when an ad is
                // given, otherwise the ADMOB name.
                String mediator = interstitialAd != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
                AdContainer adInfo = createAdInfo(viewRef.get(), null, null);
                AdMobResponseParser.applyResponseCredentials(interstitialAd.getResponseInfo(), adInfo);
                AdMobResponseParser.applyBiddingWinner(interstitialAd, adInfo, mediator);
                AdHolder adObject = createAdHandle(viewRef.get().getAdMobInterstitialAd(), adInfo, mediator);
                adResult = AdNetworkFactory.create(adObject);
                // If the factory gave no usable result, adHandler keeps its previous value and no
                // load is reported to it.
                if (isAdResultMissing(adResult, AdFormat.INTERSTITIAL)) return;
                adHandler = adResult.getHandler();
                if (adHandler != null) {
                    adHandler.onAdLoaded(adResult.ensureReference());
                }
            }
        }

        private void retryLoadedAd(InterstitialAd interstitialAd, Object owner) {
            // The owner argument is not used; finishLoad is posted to the main thread.
            ClassChecker.runOnMainThread(() -> finishLoad(interstitialAd));
        }

        private void finishLoad(InterstitialAd interstitialAd) {
            notifyAdLoaded(interstitialAd);
            // Must be read before attachListener, which replaces the ad's callback with
            // fullScreenListener; in the other order fullScreenCallback would point at
            // fullScreenListener and forward each event back into itself.
            fullScreenCallback = interstitialAd.getFullScreenContentCallback();
            attachListener();
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // Cleared so the new ad's dismissal is not swallowed by the previous ad's flag.
            dismissedFlag.set(false);
            // With no view object there is nowhere to store the ad, so the load only goes to the
            // publisher and no listener is installed.
            if (viewRef.get() == null) {
                resetAdState();
                notifyAdLoaded(interstitialAd);
            } else {
                resetAdState();
                // Stored first so that getAdMobInterstitialAd in processLoadedAd and
                // attachListener finds this ad.
                viewRef.get().setInterstitialAd(interstitialAd);
                CallbackScheduler.getInstance().schedule(
                        new CallbackTask(() -> processLoadedAd(interstitialAd)),
                        ctx -> retryLoadedAd(interstitialAd, ctx));
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };



    @Override
    public void onDestroy() {
        if (eventBus != null) {
            eventBus.unregisterAll(pendingCallbacks);
        }
        if (viewRef.get() != null) {
            InterstitialAd interstitialAd = viewRef.get().getAdMobInterstitialAd();
            // Hand the publisher's own callback back to the ad
            if (interstitialAd != null && adHandler != null){
                // Same condition under which attachListener installed fullScreenListener, so only
                // a replaced callback is put back.
                interstitialAd.setFullScreenContentCallback(fullScreenCallback);
            }
            viewRef.get().releaseResources();
        }
        // Drops the references so the callbacks and listeners no longer reach the publisher or
        // this controller.
        fullScreenCallback = null;
        interstitialLoadCallback = null;
        fullScreenListener = null;
        loadCallback = null;
        dismissedFlag.set(false);
        super.onDestroy();
    }

    public final void notifyAdLoaded(@NonNull InterstitialAd interstitialAd) {
        AdLoadCallback callback = loadCallback;
        if (callback != null) {
            callback.onAdLoaded(interstitialAd);
        }
    }

    @Override
    public @Nullable Object createAdView() {
        // For this format, the object handed to the mediation is the load callback rather than a
        // view.
        return interstitialLoadCallback;
    }

    @Override
    public void initBannerListener() {

    }

    @Override
    public void attachListener() {
        // If the view, the ad or adHandler is missing, the publisher's callback stays on the ad
        // and no events are tracked.
        if (viewRef.get() != null && viewRef.get().getAdMobInterstitialAd() != null && adHandler != null){
            viewRef.get().getAdMobInterstitialAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    public FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {


        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adHandler != null) {
                adHandler.onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Dismissal is reported only once per loaded ad
            if (dismissedFlag.getAndSet(true)) {
                return;
            }
            super.onAdDismissedFullScreenContent();
            if (adHandler != null) {
                adHandler.onAdClosed();
            }
            // The publisher's dismissal and the cleanup are handed to awaitEvents, keyed on
            // ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, instead of running here.
            eventBus.awaitEvents(
                    new AdEvent[]{AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION},
                    this::cleanupAfterDismiss);
        }

        private Unit cleanupAfterDismiss() {
            resetAdState();
            // The publisher's callback is invoked on the main thread.
            ClassChecker.runOnMainThread(this::notifyDismissed);
            if (viewRef.get() != null) {
                InterstitialAd dismissedAd = viewRef.get().getAdMobInterstitialAd();
                if (dismissedAd != null) {
                    // Detaching the callback and clearing the stored ad means a later
                    // attachListener finds no ad until the next load.
                    dismissedAd.setFullScreenContentCallback(null);
                }
            }
            if (viewRef.get() != null) {
                viewRef.get().setInterstitialAd(null);
            }
            return Unit.INSTANCE;
        }

        private void notifyDismissed() {
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                // Forwards first, then detaches the same way as after a dismissal; dismissedFlag
                // is left unchanged.
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (viewRef.get() != null) {
                InterstitialAd interstitialAd = viewRef.get().getAdMobInterstitialAd();
                if (interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(null);
                }
            }
            if (viewRef.get() != null) {
                viewRef.get().setInterstitialAd(null);
            }

        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }

        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // Show is recorded before the handler and the publisher are told.
            eventTracker.markShown();
            if (adHandler != null && adResult != null) {
                adHandler.onAdDisplayed(adResult.ensureReference());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }

        }
    };

    private void dispatchDismissed() {
        // Runs the same path as an SDK dismissal, including the dismissedFlag check.
        fullScreenListener.onAdDismissedFullScreenContent();
    }

    /**
     * Registered for ON_AD_BLOCKING_ON_DISPLAY; the show_failed argument is not read, and any
     * exception is logged rather than thrown to the event bus.
     */
    public final Unit dispatchDismissAsync(boolean show_failed) {
        try {
            ClassChecker.runSafely(this::dispatchDismissed);
        } catch (Exception e) {
            Logger.log(e);
        }
        return Unit.INSTANCE;
    }

    @NonNull
    public AdContainer createAdInfo(AHAdMobInterstitialAd adObject, String network, Object responseInfo) {
        InterstitialAd adMobInterstitialAd = adObject.getAdMobInterstitialAd();
        if (adMobInterstitialAd != null) {
            // When the view has no ad, adUnitId keeps its earlier value.
            adUnitId = adMobInterstitialAd.getAdUnitId();
        }
        // Built from mediatorSdk, the current ad (possibly null) and adUnitId; network and
        // responseInfo are not read.
        return new AdContainer(mediatorSdk, adMobInterstitialAd, AdFormat.INTERSTITIAL, adUnitId);
    }

    public final void initCallbacks() {
        pendingCallbacks = new ArrayList<EventBusParams<?>>();
        // When the bus posts ON_AD_BLOCKING_ON_DISPLAY, dispatchDismissAsync runs the dismissal
        // path.
        pendingCallbacks.add(new EventBusParams<>(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, this::dispatchDismissAsync));

        if (eventBus != null){
            eventBus.registerAll(pendingCallbacks);
        }
    }
}

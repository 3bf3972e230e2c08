/*
 * Puts an AdMob rewarded ad load between AdMob and the app's own callbacks so the ad can be
 * handled and, if needed, closed. The constructor reads the AdMob rewarded config, subscribes
 * handleAdBlocking to ON_AD_BLOCKING_ON_DISPLAY and keeps the app's load callback, while
 * createAdView and getAdObject hand out loadCallback in its place. On load, the ad is stored on
 * the AHAdMobRewardedAd held by viewRef, the serving adapter is chosen, and handleAdInfo builds
 * the ad handler before handleLoad forwards the ad to the app and swaps in fullScreenCallback.
 * fullScreenCallback relays each full-screen event to the handler and to the app's saved callback;
 * onDestroy puts the app's callback back and clears references.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RewardedAdWrapper extends AdHandlerBase<AHAdMobRewardedAd> {

    /**
     * Kept so the registered blocking listener stays referenced.
     */
    public List<EventBusParams<?>> listeners;
    /**
     * The app's load callback; it receives load and failure events after this class has handled
     * them.
     */
    public RewardedAdLoadCallback userLoadCallback;
    /**
     * The callback the app set on the ad, captured in handleLoad before fullScreenCallback
     * replaces it.
     */
    public FullScreenContentCallback userFullScreenCallback;
    public AdConfig adConfig;
    /**
     * Reset to false on each load and in onDestroy, so each new ad can be dismissed once.
     */
    public final AtomicBoolean dismissed = new AtomicBoolean(false);

    /**
     * initListeners runs before the app's callback is stored, and init runs last.
     */
    public RewardedAdWrapper(@NonNull MediationParams params) {
        super(params);
        loadAdConfig();
        initListeners();
        userLoadCallback = (RewardedAdLoadCallback) params.getCallback();
        init();
    }

    /**
     * Gives the ad back the app's own full-screen callback, under the same conditions that
     * attachListener used to replace it.
     */
    @Override
    public void onDestroy() {
        if (viewRef.get() != null && viewRef.get().getAdMobRewardedAd() != null && adHandler != null) {
            viewRef.get().getAdMobRewardedAd().setFullScreenContentCallback(userFullScreenCallback);
        }
        userFullScreenCallback = null;
        loadCallback = null;
        fullScreenCallback = null;
        userLoadCallback = null;
        dismissed.set(false);
        super.onDestroy();
    }

    /**
     * Used as the AdMob load callback; each event is handled here before reaching
     * userLoadCallback.
     */
    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {

        // The app gets onAdLoaded first inside setLoadedAd, so any full-screen callback it sets
        // there is read on the next line and then wrapped.
        private void handleLoad(final RewardedAd rewardedAd) {
            setLoadedAd(rewardedAd);
            userFullScreenCallback = rewardedAd.getFullScreenContentCallback();
            // Only replaces the callback when handleAdInfo produced an adHandler; otherwise the
            // app's callback stays on the ad.
            attachListener();
        }

        private void handleLoadOnMain(final RewardedAd rewardedAd, Object result) {
            ClassChecker.post(() -> handleLoad(rewardedAd));
        }

        // Builds the ad container from the current wrapper, adds response credentials and the
        // bidding winner, then asks AdNetworkFactory for a handler.
        private void handleAdInfo(RewardedAd rewardedAd, String adapterName) {
            if (viewRef == null || viewRef.get() == null) return;

            AdContainer adContainer = createAdInfo(viewRef.get(), null, null);
            AdMobResponseParser.applyResponseCredentials(rewardedAd.getResponseInfo(), adContainer);
            AdMobResponseParser.applyBiddingWinner(rewardedAd, adContainer, adapterName);

            adResult = AdNetworkFactory.create(createAdHandle(viewRef.get().getAdMobRewardedAd(), adContainer, adapterName));
            // A missing result leaves adHandler unset, so attachListener will not install
            // fullScreenCallback.
            if (isAdResultMissing(adResult, AdFormat.REWARDED)) {
                return;
            }
            adHandler = adResult.getHandler();
            if (adHandler != null) {
                adHandler.onAdLoaded(adResult.ensureReference());
            }
        }

        // Clears the dismissed flag and ad state for the new ad before any handling.
        @Override
        public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);

            dismissed.set(false);
            resetAdState();

            // With no wrapper held, the ad goes straight to the app and no handler is built.
            if (viewRef.get() == null) {
                setLoadedAd(rewardedAd);
            } else {
                viewRef.get().setRewardedAd(rewardedAd);
                // The first adapter that answered without an error is the one that served the ad
                String adapterName = null;
                // For example, responses [A with an error, B without an error named "B"] give "B";
                // an empty or all-failed list falls back to the AdMob name.
                for (AdapterResponseInfo Adapter : rewardedAd.getResponseInfo().getAdapterResponses()) {
                    if (Adapter.getAdError() == null && !TextUtils.isEmpty(Adapter.getAdapterClassName())) {
                        adapterName = Adapter.getAdapterClassName();
                        break;
                    }
                }
                if (adapterName == null) {
                    adapterName = AdSdk.ADMOB.getName();
                }
                final String finalAdapterName = adapterName;
                // handleAdInfo runs as the scheduled task, and when it finishes handleLoad is
                // posted with the same ad, so the handler exists before attachListener checks for
                // it.
                CallbackScheduler.getInstance().execute(
                        new CallbackTask(() -> handleAdInfo(rewardedAd, finalAdapterName)), result -> handleLoadOnMain(rewardedAd, result));
            }
        }

        // Failures skip all handling and go straight to the app after the base call.
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (userLoadCallback != null) {
                userLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }

    };

    /**
     * Installed on the ad in place of the app's callback by attachListener.
     */
    public FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        private void dismissInternal() {
            if (userFullScreenCallback != null) {
                userFullScreenCallback.onAdDismissedFullScreenContent();
            }
        }

        // Clears ad state, posts the app's dismissal, then detaches the callback and drops the ad
        // from the wrapper; returns Unit for the Kotlin callback in awaitEvents.
        private kotlin.Unit resetInternal() {
            resetAdState();
            ClassChecker.post(this::dismissInternal);
            if (viewRef.get() != null && viewRef.get().getAdMobRewardedAd() != null) {
                viewRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            if (viewRef.get() != null) {
                viewRef.get().setRewardedAd(null);
            }
            return kotlin.Unit.INSTANCE;
        }

        // Needs a held wrapper and adHandler, which onAdShowedFullScreenContent checks first; the
        // result is stored in mediatorHelper.
        public final void createInterceptor() {
            mediatorHelper = RewardInterceptor.Factory.createIfSupported(
                    new MediationRewardInterceptorParams<>(
                            new WeakReference<>(viewRef.get().getAdMobRewardedAd()),
                            adHandler.getParams().getEventBus(),
                            adContext,
                            adConfig,
                            null
                    ));
        }

        // The handler is told before the app.
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adHandler != null) {
                adHandler.onAdClicked();
            }
            if (userFullScreenCallback != null) {
                userFullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Dismissal is handled only once per shown ad
            if (dismissed.get()) return;
            dismissed.set(true);
            super.onAdDismissedFullScreenContent();
            if (adHandler != null) {
                adHandler.onAdClosed();
            }
            // The reset and the app's dismissal notice run as the callback of awaitEvents on
            // ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION rather than directly here.
            eventBus.awaitEvents(new AdEvent[]{AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION}, () -> resetInternal());

        }

        // Detaches and drops the ad like resetInternal but does not reset ad state or the
        // dismissed flag.
        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (userFullScreenCallback != null) {
                userFullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (viewRef.get() != null && viewRef.get().getAdMobRewardedAd() != null) {
                viewRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            if (viewRef.get() != null) {
                viewRef.get().setRewardedAd(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (userFullScreenCallback != null) {
                userFullScreenCallback.onAdImpression();
            }
        }

        // Marks the ad shown, then creates the interceptor before the handler hears of the
        // display.
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            eventTracker.markShown();
            if (adHandler != null) {
                createInterceptor();
                adHandler.onAdDisplayed(viewRef.get().getAdMobRewardedAd());
            }
            if (userFullScreenCallback != null) {
                userFullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    /**
     * Refreshes adUnitId from the wrapper's ad when one is present, otherwise keeps the last
     * stored value for the container.
     */
    @NonNull
    public AdContainer createAdInfo(AHAdMobRewardedAd mediationResult, String networkName, Object adUnitIdResult) {
        RewardedAd rewardedAd = mediationResult.getAdMobRewardedAd();
        if (rewardedAd != null) {
            adUnitId = rewardedAd.getAdUnitId();
        }
        return new AdContainer(mediatorSdk, rewardedAd, AdFormat.REWARDED, adUnitId);
    }

    public final void loadAdConfig() {
        adConfig = (AdConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    /**
     * The config is read again after the base class registers its block listener.
     */
    @Override
    public void registerBlockListener() {
        super.registerBlockListener();
        loadAdConfig();
    }

    /**
     * Registration is skipped when there is no event bus, though the list is still built.
     */
    public final void initListeners() {
        listeners = new ArrayList<>();
        listeners.add(new EventBusParams<>(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, this::handleAdBlocking));
        if (eventBus != null) {
            eventBus.registerAll(listeners);
        }
    }

    @Override
    public void attachListener() {
        if (viewRef.get() != null && viewRef.get().getAdMobRewardedAd() != null && adHandler != null) {
            viewRef.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenCallback);
        }
    }

    /**
     * The app hears about the ad before it is stored on the wrapper, if one is still held.
     */
    public final void setLoadedAd(@NonNull final RewardedAd rewardedAd) {
        if (userLoadCallback != null) {
            userLoadCallback.onAdLoaded(rewardedAd);
        }
        AHAdMobRewardedAd wrapper = viewRef.get();
        if (wrapper != null) {
            wrapper.setRewardedAd(rewardedAd);
        }
    }

    @Override
    @Nullable
    public Object createAdView() {
        return loadCallback;
    }

    /**
     * Returns the same loadCallback that createAdView does.
     */
    @Override
    @Nullable
    public Object getAdObject() {
        return createAdView();
    }

    private void dismissCallback() {
        fullScreenCallback.onAdDismissedFullScreenContent();
    }

    /**
     * A block closes the ad through fullScreenCallback's dismissal path, so the dismissed flag
     * makes AdMob's own later dismissal return early; failures to post are logged and Unit is
     * returned.
     */
    public final kotlin.Unit handleAdBlocking(boolean blocked) {
        try {
            ClassChecker.runOnMainThread(this::dismissCallback);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Rewarded ads set up no banner listener.
     */
    @Override
    public void initBannerListener() {
    }

}

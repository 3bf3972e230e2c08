/*
 * Inspects ads shown in an AdMob AdView. It keeps the publisher's own AdListener and puts a proxy
 * listener on the view that forwards each callback to it. On each load it builds an AdContainer
 * and schedules a task that records which mediated network served the ad and hands the ad to a
 * network handler. initBannerListener must capture the original listener before attachListener
 * installs the proxy, and onDestroy puts the original back. The publisher's onAdLoaded is not
 * forwarded from the proxy; loadBannerAd delivers it, either at once when the view is gone or
 * through postListenerLoaded on the main thread.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdMobBannerAdapter extends AdHandlerBase<AdView> {

    public AdListener originalListener = null;

    public AdMobBannerAdapter(@NonNull MediationParams params) {
        super(params);
        init();
    }

    public final AdListener listenerProxy = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Clears the previous ad's state before the new ad is inspected. Each banner load or
            // refresh that succeeds reaches here.
            resetAdState();
            loadBannerAd(null);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Close handling is moved to the main thread: the current handler is stopped and the
            // state reset before the publisher hears of the close.
            ClassChecker.runOnMainThread(this::handleAdClosed);
        }

        private void handleAdClosed() {
            if (adHandler != null) {
                adHandler.onStop();
            }
            resetAdState();
            if (originalListener != null) {
                originalListener.onAdClosed();
            }
        }


        @Override
        public void onAdFailedToLoad(@NonNull final LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            if (originalListener != null) {
                originalListener.onAdFailedToLoad(adError);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // The handler is told of the display before the publisher's callback runs.
            if (adHandler != null) {
                adHandler.onAdDisplayed(null);
            }
            if (originalListener != null) {
                originalListener.onAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (originalListener != null)
                originalListener.onAdClicked();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (originalListener != null)
                originalListener.onAdImpression();
        }
    };


    @Override
    public void initBannerListener() {
        // Must run before attachListener. Afterwards getAdListener would return the proxy
        // itself, and forwarding would call back into it.
        originalListener = viewRef.get().getAdListener();
    }

    @Override
    public void attachListener() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setAdListener(listenerProxy);
        }
    }

    public void restoreListener() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setAdListener(originalListener);
        }
    }

    @Override
    public void onDestroy() {
        restoreListener();
        super.onDestroy();
    }

    public void loadBannerAd(@Nullable Object bannerAdContainer) {
        // Stops the previous ad's handler; loadAd assigns the new one later.
        if (adHandler != null)
            adHandler.onStop();

        // If the AdView has been collected, the publisher still gets onAdLoaded immediately and no
        // inspection runs.
        if (viewRef.get() == null) {
            if (this.originalListener != null) {
                this.originalListener.onAdLoaded();
            }
            return;
        }

        // Takes the adapter class name from the response info. Without response info it falls back
        // to AdMob's own SDK name.
        String mediationAdapter = viewRef.get().getResponseInfo() != null ? viewRef.get().getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
        String finalMediationAdapter = mediationAdapter;
        // createAdWrapper also refreshes adUnitId from the view.
        AdContainer wrapper = createAdWrapper(viewRef.get(),null, null);

        if (viewRef.get().getAdSize() != null) {
            wrapper.setSize(new AdSize(
                    AdFormat.BANNER,
                    viewRef.get().getAdSize().getWidth(),
                    viewRef.get().getAdSize().getHeight()
            ));
        }
        // Inspection runs as a scheduled task, and postListenerLoaded is handed to the scheduler
        // alongside it to deliver the publisher's onAdLoaded on the main thread.
        CallbackScheduler.getInstance().schedule(new CallbackTask(() -> loadAd(wrapper, finalMediationAdapter)), this::postListenerLoaded);
    }

    private void loadAd(AdContainer wrapper,String mediationAdapter) {
        if (viewRef != null && viewRef.get() != null) {
            // Credentials and the bidding winner are written into the wrapper before
            // createAdHandle and the factory read it.
            AdMobResponseParser.applyResponseCredentials(viewRef.get().getResponseInfo(), wrapper);
            AdMobResponseParser.applyBiddingWinner(viewRef.get(),wrapper, mediationAdapter);
            AbstractAdNetwork lastAdNetwork = AdNetworkFactory.create(createAdHandle(viewRef.get(), wrapper, mediationAdapter));

            // When the factory result is missing, this returns here and leaves adHandler as it
            // was.
            if (isAdResultMissing(lastAdNetwork, AdFormat.BANNER)) return;

            adHandler = lastAdNetwork.getHandler();
            if (adHandler != null)
                adHandler.onAdLoaded(lastAdNetwork.ensureReference());
        }
    }

    private void postListenerLoaded(Object ad) {
        ClassChecker.runOnMainThread(this::notifyAdLoaded);
    }

    private void notifyAdLoaded() {
        if (originalListener != null) {
            originalListener.onAdLoaded();
        }
    }

    @Nullable
    @Override
    public Object createAdView() {
        // Returns null: the banner uses the publisher's existing AdView, so no view is created
        // here.
        return null;
    }

    @NonNull
    public AdContainer createAdWrapper(AdView ad, String id, Object eventBusId) {
        adUnitId = ad.getAdUnitId();
        return new AdContainer(mediatorSdk, ad, AdFormat.BANNER, adUnitId);
    }


}

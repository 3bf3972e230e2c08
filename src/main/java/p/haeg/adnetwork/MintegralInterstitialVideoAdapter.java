/*
 * Sits between a Mintegral interstitial video handler and the publisher's own listener, so ad
 * events reach an internal ad handler while the publisher still gets every callback.
 * initBannerListener reads the listener already set on the handler into legacyListener, and
 * attachListener then installs videoListener in its place. Each videoListener callback forwards to
 * legacyListener when it is set, and load, click, show and close also drive adHandler. onShow puts
 * legacyListener back on the handler and then clears the field, so reading the old listener must
 * come before attachListener replaces it.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialVideoAdapter extends AdHandlerBase<MBInterstitialVideoHandler> {
    /**
     * Stays null when no earlier listener was found, and every videoListener callback checks it
     * first, so then only the internal handling runs.
     */
    public InterstitialVideoListener legacyListener = null;

    public final InterstitialVideoListener videoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {

            // reloadAd runs before the new holder is built. The holder then replaces any previous
            // adHandler.
            reloadAd();
            // Each load success builds a fresh MintegralInterstitialAd over a container for the
            // current handler, with a null placement and no ad instance. Later click, show and
            // close events go to this newest holder.
            adHandler = new MintegralInterstitialAd(
                    new AdHolder(eventTracker, createAdContainer(viewRef.get(), null, null),
                            viewRef.get(), eventBus, ahListener, null, inAppBidding));
            // No null check is needed because adHandler was assigned just above.
            adHandler.onAdLoaded(viewRef.get());
            if (legacyListener != null) {
                legacyListener.onLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            // A click that arrives before the first onLoadSuccess finds adHandler null and only
            // reaches the legacy listener.
            if (adHandler != null) {
                adHandler.onAdClicked();
            }
            if (legacyListener != null) {
                legacyListener.onVideoAdClicked(mBridgeIds);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            // Video complete, show fail, video load, end card and reward close are only forwarded,
            // and adHandler sees none of them.
            if (legacyListener != null) {
                legacyListener.onVideoComplete(mBridgeIds);
            }
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            // adHandler is not cleared on close, so it keeps the closed ad until the next
            // onLoadSuccess replaces it.
            if (adHandler != null) {
                adHandler.onAdClosed();
            }
            if (legacyListener != null) {
                legacyListener.onAdClose(mBridgeIds, rewardInfo);
            }
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            if (legacyListener != null) {
                legacyListener.onShowFail(mBridgeIds, s);
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {

            if (legacyListener != null) {
                legacyListener.onVideoLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
            if (legacyListener != null) {
                legacyListener.onVideoLoadFail(mBridgeIds, s);
            }
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            if (adHandler != null) {
                // Only the display callback passes the Mintegral ids on to adHandler. Click and
                // close pass nothing.
                adHandler.onAdDisplayed(mBridgeIds);
            }
            if (legacyListener != null) {
                legacyListener.onAdShow(mBridgeIds);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            if (legacyListener != null) {
                legacyListener.onEndcardShow(mBridgeIds);
            }
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            if (legacyListener != null) {
                legacyListener.onAdCloseWithIVReward(mBridgeIds, rewardInfo);
            }
        }
    };

    public MintegralInterstitialVideoAdapter(@NonNull MediationParams alertDetails) {
        super(alertDetails);
        // Java runs field initializers after super, so videoListener already exists when
        // initListeners runs.
        initListeners();
    }

    @NonNull
    public AdContainer createAdContainer(MBInterstitialVideoHandler handler, String adUnit, Object adInstance) {
        AdContainer adContainer = new AdContainer(AdSdk.MINTEGRAL,
                handler, AdFormat.INTERSTITIAL);
        // adUnit is null when called from onLoadSuccess, so the placement stays unset there.
        // adInstance is not used.
        adContainer.setPlacement(adUnit);
        return adContainer;
    }

    @Override
    public void onShow() {
        if (viewRef != null && viewRef.get() != null) {
            // The publisher's listener goes back on the handler before super.onShow, so it, not
            // videoListener, gets this showing's callbacks. If none was found, null is set.
            viewRef.get().setInterstitialVideoListener(legacyListener);
        }
        super.onShow();
        legacyListener = null;
    }

    @Override
    public @Nullable Object createAdView() {
        // No view is made for this format, because the ad is tracked through its handler.
        return null;
    }

    // Reads the listener already set on the handler by reflection, so it can be forwarded to and restored later
    @Override
    public void initBannerListener() {
        // A null result turns forwarding off for all callbacks, and later makes onShow set a null
        // listener on the handler.
        legacyListener = ReflectionHelper.getFieldValue(
                ReflectionId.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT,
                InterstitialVideoListener.class, viewRef.get(),
                3);

    }

    @Override
    public void attachListener() {
        // When the handler is gone nothing is installed, and legacyListener keeps whatever
        // initBannerListener read.
        if (viewRef != null && viewRef.get() != null) {
            // initBannerListener must read the old listener before this replaces it, or the original
            // listener is lost and cannot be restored in onShow.
            viewRef.get().setInterstitialVideoListener(videoListener);
        }
    }
}

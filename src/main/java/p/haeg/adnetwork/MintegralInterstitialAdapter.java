package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Intercepts Mintegral interstitial video callbacks. The handler's existing listener is saved,
 * videoListener is set on the handler, and every event is forwarded to the saved listener.
 */
public class MintegralInterstitialAdapter extends AdHandlerBase<MBInterstitialVideoHandler> {
    public InterstitialVideoListener legacyListener = null;

    public final InterstitialVideoListener videoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {

            // reloadAd runs before the new holder is built. The holder then replaces any previous
            // adInstance.
            reloadAd();
            adInstance = new VideoAdHolderWrapper(
                    new AdHolder(adContext, createAdContainer(handlerRef.get(), null, null),
                            handlerRef.get(), eventBus, listener, null, bidding));
            // No null check is needed because adInstance was assigned just above.
            adInstance.onAdLoaded(handlerRef.get());
            if (legacyListener != null) {
                legacyListener.onLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (legacyListener != null) {
                legacyListener.onVideoAdClicked(mBridgeIds);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            // Events with no local handling pass straight through to the saved listener.
            if (legacyListener != null) {
                legacyListener.onVideoComplete(mBridgeIds);
            }
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            // The holder is notified of the close before the publisher.
            if (adInstance != null) {
                adInstance.onAdClosed();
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
            if (adInstance != null) {
                adInstance.onShow(mBridgeIds);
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

    public MintegralInterstitialAdapter(@NonNull MediationParams alertDetails) {
        super(alertDetails);
        initListeners();
    }

    @NonNull
    @Override
    public AdContainer createAdContainer(MBInterstitialVideoHandler handler, String adUnit, Object adInstance) {
        AdContainer adContainer = new AdContainer(AdSdk.MINTEGRAL,
                handler, AdFormat.INTERSTITIAL);
        adContainer.setPlacement(adUnit);
        return adContainer;
    }

    @Override
    public void destroy() {
        if (handlerRef != null && handlerRef.get() != null) {
            // The saved listener goes back on the handler before base teardown, so the publisher
            // keeps getting callbacks afterwards. If nothing was saved, null is set.
            handlerRef.get().setInterstitialVideoListener(legacyListener);
        }
        super.destroy();
        // Cleared last, so forwarding stops only after the handler has been handed back.
        legacyListener = null;
    }

    @Override
    public @Nullable Object getListenerObject() {
        // Returns null because the listener is swapped on the handler directly, not exposed.
        return null;
    }

    // Reads the listener already set on the handler by reflection, so it can be forwarded to and restored later
    @Override
    public void installListener() {
        legacyListener = ReflectionHelper.getFieldValue(
                ReflectionId.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT,
                InterstitialVideoListener.class, handlerRef.get(),
                3);

    }

    @Override
    public void restoreListener() {
        if (handlerRef != null && handlerRef.get() != null) {
            // installListener must read the old listener before this replaces it, or the original
            // listener is lost and cannot be restored in destroy.
            handlerRef.get().setInterstitialVideoListener(videoListener);
        }
    }
}

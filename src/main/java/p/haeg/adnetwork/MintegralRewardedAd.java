/*
 * Wraps a Mintegral reward video handler in the same pattern as the InMobi wrapper. The
 * publisher's listener is stored in adListener, internalListener replaces it on the handler, and
 * onShow restores it. Unlike the InMobi wrapper, a successful load always creates a new
 * MintegralRewardedHandler directly. No block check runs, so the publisher always receives
 * onLoadSuccess. Display, close and click reach that callback only after a load success has
 * created it.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralRewardedAd extends AdHandlerBase<MBRewardVideoHandler> {

    /**
     * Publisher listener that internalListener forwards to when it is non-null. It is cleared
     * after onShow restores it to the handler.
     */
    public RewardVideoListener adListener = null;

    public MintegralRewardedAd(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        init();
    }


    @NonNull
    public AdContainer createAdInfo(MBRewardVideoHandler value, String placement, Object extra) {
        AdContainer container = new AdContainer(AdSdk.MINTEGRAL, value, AdFormat.REWARDED);
        // The placement is passed through as given. onLoadSuccess passes null.
        container.setPlacement(placement);
        return container;
    }

    @Override
    public void onShow() {
        // Give the publisher's original listener back to the handler before releasing
        if(viewRef!=null&&viewRef.get()!=null) viewRef.get().setRewardVideoListener(adListener);
        super.onShow();
        adListener = null;
    }


    @Override
    public void initBannerListener() {
        // Builds a RewardVideoListener proxy from the handler through reflection. It must run
        // before attachListener replaces the handler's listener.
        adListener = ReflectionHelper.createProxy(
                ReflectionId.MINTEGRAL_REWARDED_LISTENER_OBJECT,
                RewardVideoListener.class,
                viewRef.get(),
                3
        );
    }

    @Nullable
    @Override
    public Object createAdView() {
        return null;
    }

    @Override
    public void attachListener() {
        // Does nothing when the handler reference is gone, so no events are intercepted.
        if(viewRef!=null&&viewRef.get()!=null)viewRef.get().setRewardVideoListener(internalListener);
    }

    public final RewardVideoListener internalListener = new RewardVideoListener() {

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            onLoadCompleted();
            // Each load success replaces any earlier callback. It is built with a null-placement
            // container and a null sixth argument to AdHolder.
            adHandler = new MintegralRewardedHandler(
                    new AdHolder(eventTracker
                            , createAdInfo(viewRef.get(), null, null),
                            viewRef.get(),
                            eventBus,
                            ahListener,
                            null,
                            inAppBidding));
            // The callback learns of the load before the publisher's listener does.
            adHandler.onAdLoaded(viewRef.get());
            if (adListener != null) adListener.onLoadSuccess(mBridgeIds);
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            if (adListener != null) adListener.onVideoLoadSuccess(mBridgeIds);
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
            if (adListener != null) adListener.onVideoLoadFail(mBridgeIds, s);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            if (adHandler != null) adHandler.onDisplayed(viewRef.get());
            if (adListener != null) adListener.onAdShow(mBridgeIds);
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            // Only onAdClosed runs here. No stop call follows, unlike the InMobi dismiss path.
            if (adHandler != null) adHandler.onAdClosed();
            if (adListener != null) adListener.onAdClose(mBridgeIds, rewardInfo);
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            if (adListener != null) adListener.onShowFail(mBridgeIds, s);
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            if (adHandler != null) adHandler.onAdClicked();
            if (adListener != null) adListener.onVideoAdClicked(mBridgeIds);
        }

        // Video completion, end card and load or show failures are only forwarded and never reach
        // adHandler.
        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            if (adListener != null) adListener.onVideoComplete(mBridgeIds);
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            if (adListener != null) adListener.onEndcardShow(mBridgeIds);
        }

    };

}

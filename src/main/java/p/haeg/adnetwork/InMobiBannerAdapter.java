/*
 * Sits between an InMobi banner and the publisher's listener so loaded ads can be verified. init
 * captures the listener already set on the banner through reflection, then installs
 * inMobiListener, which handles each callback and forwards it to the captured listener. A
 * successful fetch builds an AdContainer and AdHolder, asks AdNetworkFactory for a network and
 * starts its handler. onShow puts the publisher's listener back on the banner before the base
 * teardown.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBannerAdapter extends AdHandlerBase<InMobiBanner> {

    /**
     * The publisher's own listener as read from the banner; null when none was read or after
     * onShow.
     */
    public BannerAdEventListener bannerListener = null;

    public InMobiBannerAdapter(@NonNull MediationParams params) {
        super(params);
        init();
    }

    @Override
    public void onShow() {
        // The original listener is restored before super.onShow clears viewRef, since afterwards
        // there would be no banner to set it on.
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setListener(bannerListener);
        }
        super.onShow();
        // Cleared after restoring so inMobiListener, if still called, no longer forwards anything.
        bannerListener = null;
    }

    @Nullable
    @Override
    public Object createAdView() {
        // Banners need no separate view, so the base getAdObject returns null here.
        return null;
    }

    @Override
    public void initBannerListener() {
        // init calls this before attachListener, so it reads the listener the banner held before
        // inMobiListener replaces it.
        bannerListener = (BannerAdEventListener) ReflectionHelper.findField(
                ReflectionId.INMOBI_BANNER_LISTENER,
                BannerAdEventListener.class,
                viewRef.get(),
                3
        );
    }

    @Override
    public void attachListener() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setListener(inMobiListener);
        }
    }

    /**
     * Each callback first runs the superclass handling and then forwards to bannerListener when
     * one was captured.
     */
    public final BannerAdEventListener inMobiListener = new BannerAdEventListener() {

        @Override
        public void onAdImpression(@NonNull InMobiBanner ad) {
            super.onAdImpression(ad);
            if (bannerListener != null) {
                bannerListener.onAdImpression(ad);
            }
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiBanner ad, @NonNull AdMetaInfo adMataInfo) {
            super.onAdFetchSuccessful(ad, adMataInfo);
            // Clears the previous ad's handler, tracker, network and blocked flag, so each fetch
            // starts over.
            resetAdState();
            // The bid info's "buyerName" names the bidder, falling back to InMobi's own name when
            // bid info is missing or lacks that key.
            String biddersComponentName = adMataInfo.getBidInfo() != null ?
                    adMataInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) :
                    AdSdk.INMOBI.getName();
            AbstractAdNetwork adNetwork = AdNetworkFactory.instance.create(createAdHandle(viewRef.get(),
                    buildAdResult(viewRef.get(), adMataInfo.getCreativeID(), adMataInfo), biddersComponentName)
                    );
            // When the factory returns no network, the miss is tracked as unsupported and the
            // publisher hears of the fetch unwatched.
            if (isAdResultMissing(adNetwork, AdFormat.BANNER)) {
                if (bannerListener != null) {
                    bannerListener.onAdFetchSuccessful(ad, adMataInfo);
                }
                return;
            }
            adHandler = adNetwork.getHandler();
            if (adHandler != null) {
                adHandler.onAdLoaded(adNetwork.ensureReference());
            }
            if (bannerListener != null) {
                bannerListener.onAdFetchSuccessful(ad, adMataInfo);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiBanner ad, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(ad, inMobiAdRequestStatus);
            if (bannerListener != null) {
                bannerListener.onAdLoadFailed(ad, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner ad, Map<Object, Object> map) {
            super.onAdClicked(ad, map);
            if (bannerListener != null) {
                bannerListener.onAdClicked(ad, map);
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner ad, @NonNull AdMetaInfo adMataInfo) {
            super.onAdLoadSucceeded(ad, adMataInfo);
            if (bannerListener != null) {
                bannerListener.onAdLoadSucceeded(ad, adMataInfo);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiBanner ad) {
            super.onAdDismissed(ad);
            // Dismissal stops the current handler before the publisher's listener is told.
            if (adHandler != null) {
                adHandler.onStop();
            }
            if (bannerListener != null) {
                bannerListener.onAdDismissed(ad);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiBanner ad) {
            super.onAdDisplayed(ad);
            if (bannerListener != null) {
                bannerListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdFetchFailed(@NonNull InMobiBanner ad, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdFetchFailed(ad, inMobiAdRequestStatus);
            if (bannerListener != null) {
                bannerListener.onAdFetchFailed(ad, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] payload) {
            super.onRequestPayloadCreated(payload);
            if (bannerListener != null) {
                bannerListener.onRequestPayloadCreated(payload);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            if (bannerListener != null) {
                bannerListener.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiBanner ad, Map<Object, Object> map) {
            super.onRewardsUnlocked(ad, map);
            if (bannerListener != null) {
                bannerListener.onRewardsUnlocked(ad, map);
            }
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiBanner ad) {
            super.onUserLeftApplication(ad);
            if (bannerListener != null) {
                bannerListener.onUserLeftApplication(ad);
            }
        }
    };

    @NonNull
    public AdContainer buildAdResult(InMobiBanner ad, String creativeId, Object loadedAd) {
        AdContainer adData = new AdContainer(AdSdk.INMOBI, ad, AdFormat.BANNER);
        // The creative ID is stored as the container's placement.
        adData.setPlacement(creativeId);
        return adData;
    }
}

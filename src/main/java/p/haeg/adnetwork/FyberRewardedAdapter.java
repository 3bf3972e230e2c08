package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fyber rewarded adapter; content is reported as rewarded VAST.
 */
public class FyberRewardedAdapter extends BaseAdContainer implements AdLoadCallback2 {

    public final FyberAdData adHolder;
    public final AdContainer adSource;

    public FyberRewardedAdapter(
            Object adView,
            @Nullable List<String> blockedActivities,
            AdContainer adSource,
            FyberAdData adHolder,
            @Nullable EventBus listener
    ) {
        super(blockedActivities, listener);
        this.setViewRef(new WeakReference<Object>(adView));
        this.adSource = adSource;
        this.adHolder = adHolder;
    }

    @Nullable
    @Override
    public String getAdPayload(@Nullable Object adObject) {
        // Unlike the other adapters this may return null.
        return adHolder.getPayload();
    }

    @NonNull
    @Override
    public AdSize getAdSettings() {
        // Size lookup always uses the REWARDED default.
        return adSource.getSizeOrDefault(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adSource.getPlacementId();
    }

    @NonNull
    @Override
    public AdSdk getNetworkType() {
        return adSource.getAdSdkOrigin();
    }

    @NonNull
    @Override
    public AdSdk getSdkType() {
        return AdSdk.FYBER;
    }

    @Override
    public void onAdLoaded(@Nullable Object referent) {
        // Weak reference, so the holder does not keep the ad object alive.
        adHolder.setAdReference(new WeakReference<Object>(referent));
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adHolder.getCreativeId();
    }

    @Nullable
    @Override
    public String getSlotId() {
        return adSource.getResponseId();
    }

    @Nullable
    @Override
    public String getAdContent() {
        // Extra data in the container wins over the holder's content. It must be a String, or the
        // cast fails.
        if (adSource.getExtraData() != null) {
            return (String) adSource.getExtraData();
        }
        return adHolder.getContent();
    }

    @Nullable
    @Override
    public String getVideoUrl() {
        return adHolder.getVideoUrl();
    }

    @Nullable
    @Override
    public AdDataSource getAdFormatType() {
        return AdDataSource.REWARDED_AD_VAST;
    }

    @Nullable
    @Override
    public AdAdapter getAdHolder() {
        return adHolder;
    }

    @Override
    public void pause() {
        adHolder.refresh();
    }

    @Override
    public void destroy() {
        // Superclass cleanup first, then holder and container.
        super.destroy();
        adHolder.clear();
        adSource.clear();
    }
}

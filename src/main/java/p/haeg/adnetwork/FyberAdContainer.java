/*
 * Gives the base container the data of a Fyber rewarded ad. The ids, the size and the mediation
 * SDK come from the AdContainer. The payload, creative id, content and video URL come from the
 * NativeAdHandler. onAdLoaded stores a weak reference to the loaded ad in the handler. destroy
 * clears the base first, then the handler, then the container.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FyberAdContainer extends BaseAdContainer {

    public final NativeAdHandler adHolder;
    public final AdContainer adSource;

    public FyberAdContainer(
            Object adView,
            @Nullable List<String> blockedActivities,
            AdContainer adSource,
            NativeAdHandler adHolder,
            @Nullable EventBus listener
    ) {
        super(blockedActivities, listener);
        // A weak reference, so the container does not keep the ad view alive.
        this.setViewRef(new WeakReference<Object>(adView));
        this.adSource = adSource;
        this.adHolder = adHolder;
    }

    @Nullable
    public String getAdPayload(@Nullable Object adObject) {
        // adObject is ignored; the payload always comes from the handler.
        return adHolder.getPayload();
    }

    @NonNull
    public AdSize getAdSettings() {
        // The size falls back to the rewarded default.
        return adSource.getSizeOrDefault(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adSource.getPlacementId();
    }

    @NonNull
    public AdSdk getNetworkType() {
        return adSource.getAdSdkOrigin();
    }

    @NonNull
    public AdSdk getSdkType() {
        // Always Fyber, whatever SDK mediates the ad.
        return AdSdk.FYBER;
    }

    @Override
    public void onAdLoaded(@Nullable Object referent) {
        adHolder.setAdReference(new WeakReference<Object>(referent));
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adHolder.getCreativeId();
    }

    @Nullable
    public String getSlotId() {
        return adSource.getResponseId();
    }

    @Nullable
    @Override
    public String getAdContent() {
        // Extra data in the container wins over the holder's content when it is a String (a
        // mediator's credentials are not).
        if (adSource.getExtraData() instanceof String) {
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
    public AdDataSource getAdFormatType() {
        // Always rewarded VAST, whatever the handler holds.
        return AdDataSource.REWARDED_AD_VAST;
    }

    @Nullable
    public AdAdapter getAdHolder() {
        return adHolder;
    }
    public void pause() {
        // pause only refreshes the handler; nothing else is stopped.
        adHolder.refresh();
    }

    @Override
    public void destroy() {
        // Base state is cleared before the handler and the container.
        super.destroy();
        adHolder.clear();
        adSource.clear();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return getAdSettings();
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return getNetworkType();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return getSdkType();
    }

    @Nullable
    @Override
    public AdAdapter<?> getDataExtractor() {
        return getAdHolder();
    }

    /** setActivity, as the DT Exchange handlers call it. */
    public void attachActivity(@Nullable android.app.Activity activity) {
        setActivity(activity);
    }
}

/*
 * Gives the base container the data of a Vungle ad in whatever format it was built with. The ids
 * and the size come from the AdContainer. The creative id, HTML, video URL, ad type and data
 * source come from VungleAdMediatorData. The adapter keeps its own weak reference to the ad view,
 * and onAdLoaded loads the mediator data from that reference, not from the referent passed in.
 * pause does nothing, and destroy clears the base, the weak reference and the container.
 */
package p.haeg.adnetwork;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class VungleAdAdapter extends BaseAdContainer {

    public final WeakReference<Object> adRef;
    public final AdContainer adSource;
    public final AdFormat adFormat;
    public final VungleAdMediatorData adHolder;

    public VungleAdAdapter(
            Object adView,
            @Nullable List<String> blockedActivities,
            AdContainer adSource,
            AdFormat adFormat,
            VungleAdMediatorData adHolder,
            @Nullable EventBus listener
    ) {
        super(blockedActivities, listener);
        // A weak reference, so the adapter does not keep the view alive; onAdLoaded reads the ad
        // through it.
        this.adRef = new WeakReference<>(adView);
        this.adSource = adSource;
        this.adFormat = adFormat;
        this.adHolder = adHolder;
    }


    @NonNull
    @Override
    public String getAdPayload(@Nullable Object adObject) {
        // Returns the same value as getCreativeId; adObject is ignored.
        return adHolder.getCreativeId();
    }

    @NonNull
    @Override
    public AdSize getAdSettings() {
        // The default size follows the format given at construction.
        return adSource.getSizeOrDefault(adFormat);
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
        return AdSdk.VUNGLE;
    }

    @Override
    public void onAdLoaded(@Nullable Object referent) {
        // The referent is ignored; loading uses adRef, which is empty after destroy or once the
        // view has been collected.
        adHolder.loadAd(adRef);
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
    public ViewGroup getAdContainer() {
        // The container's referent is returned only when it is a ViewGroup, otherwise null.
        return (ViewGroup) (adSource.getReferent() instanceof ViewGroup ? adSource.getReferent() : null);
    }

    @NonNull
    @Override
    public AdContentType getAdType() {
        return adHolder.getAdType();
    }

    @Nullable
    @Override
    public String getAdContent() {
        return adHolder.getHtml();
    }

    @Nullable
    @Override
    public String getVideoUrl() {
        return adHolder.getVideoUrl();
    }

    @Nullable
    @Override
    public AdDataSource getAdFormatType() {
        // The data source comes from the mediator data, so it follows the actual ad rather than a
        // fixed format.
        return adHolder.getUiAdType();
    }

    @Nullable
    @Override
    public AdAdapter<?> getAdHolder() {
        return adHolder;
    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        super.destroy();
        adRef.clear();
        adSource.clear();
    }

}

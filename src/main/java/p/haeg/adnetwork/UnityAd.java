/*
 * Wraps a mediated Unity ad. It keeps only a weak reference to the ad object and delegates data
 * work to a UnityDataHolder keyed by the mediation origin. resolveAdString and onAdLoaded point
 * the holder at the current object, getAdContent reads the resolved value, and destroy releases
 * the holder and clears the container.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class UnityAd extends BaseAdContainer {

    public final UnityAdData dataHolder;
    public final AdContainer adUnit;


    public UnityAd(Object adObject, @Nullable List<String> topLevelExceptions, AdContainer adInfo, @Nullable EventBus eventBus) {
        super(topLevelExceptions, eventBus);
        this.setViewRef(new WeakReference<>(adObject));
        this.adUnit = adInfo;
        this.dataHolder = new UnityAdData(adInfo.getAdSdkOrigin());
    }

    @NonNull
    @Override
    public String resolveAdString(@Nullable Object adRetriever) {
        // Repoints the holder at the retriever on every call, so the value returned comes from the
        // latest object passed in.
        dataHolder.updateReference(new WeakReference<>(adRetriever));
        return dataHolder.getValue();
    }

    @Override
    public void destroy() {
        super.destroy();
        dataHolder.release();
        adUnit.clear();
    }


    @Override
    public void onClear() {
        dataHolder.reset();
    }

    @Override
    @Nullable
    public String getAdContent() {
        return dataHolder.resolveValue(this.getViewObject());
    }

    @Override
    public @NonNull AdSdk getSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the mediation origin reported by getNetwork is IRONSOURCE.
        return getNetwork() == AdSdk.IRONSOURCE;
    }

    @Override
    public @NonNull String getAdUnitId() {
        // The ad unit id is the container's placement id, while getPlacementId below returns the
        // container's response id.
        return adUnit.getPlacementId();
    }

    @Override
    public @Nullable String getExtraId() {
        return null;
    }

    @Override
    public @Nullable String getPlacementId() {
        return adUnit.getResponseId();
    }

    @Override
    public @NonNull AdSize getAdSize() {
        return adUnit.getSizeOrDefault(AdFormat.REWARDED);
    }

    @Override
    public @NonNull AdSdk getNetwork() {
        return adUnit.getAdSdkOrigin();
    }


    @Override
    @Nullable
    public AdAdapter getAdapter() {
        return dataHolder;
    }

    @Override
    public void onAdLoaded(@Nullable Object adRetriever) {
        // Without a view reference, the holder keeps whatever reference it already had.
        WeakReference<Object> v = getViewRef();
        if (v != null) {
            this.dataHolder.updateReference(v);
        }
    }
}

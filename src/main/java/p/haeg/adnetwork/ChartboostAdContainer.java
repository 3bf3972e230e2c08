/*
 * Holds one Chartboost ad. The ad object is kept by weak reference. AdContainer supplies the
 * placement, response id and size, and the RewardedAdConfig wrapper supplies creative, network and
 * content data and does the showing. Base-class getters such as getSdk, getMediationSdk and
 * getDataExtractor forward to the Chartboost-specific ones. onAdLoaded binds an activity to the
 * wrapper, and destroy releases the wrapper and clears the AdContainer.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChartboostAdContainer extends BaseAdContainer {

    public final AdContainer adInfo;

    @Nullable
    public final AdDataSource callback;

    @Nullable
    public AdDataSource getCallback() {
        return callback;
    }

    public final RewardedAdConfig adWrapper;

    @Nullable
    public AdAdapter<?> getAdAdapter() {
        return adWrapper;
    }
    public void show() {
        this.adWrapper.show();
    }

    @Nullable
    public String getPlacement() {
        return adWrapper.getPlacement();
    }

    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @NonNull
    @Override
    public AdContentType getAdType() {
        return this.adWrapper != null ? this.adWrapper.getAdContentType() : AdContentType.UNKNOWN;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    @Nullable
    public String getNetworkId() {
        return adWrapper.getNetworkId();
    }

    @Nullable
    @Override
    public String getResponseId() {
        return adInfo.getResponseId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adWrapper.getCreativeId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        // Reads the size from adInfo, with the interstitial format's size as the fallback default.
        return adInfo.getSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @NonNull
    public AdSdk getContainerSdk() {
        return adInfo.getAdSdkOrigin();
    }

    @NonNull
    public String getAdLocation(@Nullable Object ad) {
        // The container SDK's value for Chartboost takes priority. When that value is null or
        // empty, the wrapper's default location is returned instead.
        String valueForSdk = adInfo.getValueForSdk(getContainerSdk(), getAdSdk());
        if (valueForSdk == null || valueForSdk.isEmpty()) {
            return adWrapper.getDefaultLocation();
        }
        return valueForSdk;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // An Activity passed as the ad is bound directly. Otherwise the stored activity is bound
        // if one is set, and with neither, nothing is bound.
        if (ad instanceof Activity) {
            adWrapper.bindToActivity(new WeakReference<>(ad));
        } else if (getActivity() != null) {
            adWrapper.bindToActivity(new WeakReference<>(getActivity()));
        }
    }

    public ChartboostAdContainer(Object ad, @Nullable List<String> templateIds, AdContainer adInfo, @Nullable AdDataSource callback, RewardedAdConfig adWrapper, @Nullable EventBus eventBus) {
        super(templateIds, eventBus);
        // Only a weak reference to the ad is kept, so this container does not keep the ad alive.
        setViewRef(new WeakReference<Object>(ad));
        this.adInfo = adInfo;
        this.callback = callback;
        this.adWrapper = adWrapper;
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the wrapper is released and the ad info cleared.
        super.destroy();
        adWrapper.release();
        adInfo.clear();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return getAdSdk();
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return getContainerSdk();
    }

    @Nullable
    @Override
    public AdAdapter<?> getDataExtractor() {
        return getAdAdapter();
    }

    /** The ad's markup, or the JSON read from a template ad. */
    @Nullable
    @Override
    public String getAdContent() {
        Object data = adWrapper.getData();
        // Null data yields null rather than the string "null".
        return data != null ? data.toString() : null;
    }

    // The names the Chartboost handlers call the data holder's members by.
    public void attachActivity(@Nullable Activity activity) {
        setActivity(activity);
    }

    public void onActivity(@Nullable Activity activity) {
        setActivity(activity);
    }

    @Nullable
    public String getId(@Nullable Object ad) {
        return getTrackingId(ad);
    }

    @Nullable
    public AdAdapter<?> getAdapter() {
        return getAdAdapter();
    }
}

/*
 * Represents a rewarded AppLovin ad to the inspection pipeline. The ad object is held weakly
 * through setViewRef. Response id, size, ad unit id and mediation SDK come from the AdContainer,
 * while creative id, placement, markup, content type and reference loading go to the
 * AppLovinDisplayHandler. destroy, and release through it, tear down the base, the delegate and
 * the wrapper together.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class ApplovinRewardedAd extends BaseAdContainer {

    public final AppLovinDisplayHandler adapterDelegate;
    public final AdDataSource rewardListener;
    public final AdContainer adWrapper;


    public ApplovinRewardedAd(
            @Nullable Object referent,
            @Nullable List<String> bounds,
            @NonNull AdContainer adWrapper,
            @Nullable AdDataSource rewardListener,
            @NonNull  AppLovinDisplayHandler adapterDelegate,
            @Nullable EventBus eventBus) {
        super(bounds, eventBus);
        setViewRef(new WeakReference<>(referent));
        this.adWrapper = adWrapper;
        this.rewardListener = rewardListener;
        this.adapterDelegate = adapterDelegate;
    }

    @Nullable
    public AdDataSource getRewardListener() {
        return rewardListener;
    }

    @Nullable
    @Override
    public String getResponseId() {
        return adWrapper.getResponseId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        // REWARDED is the format used for the default size when the wrapper holds none.
        return adWrapper.getSizeOrDefault(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adapterDelegate.getSubId();
    }

    @Nullable
    public String getPlacement() {
        return adapterDelegate.getPlacement();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adWrapper.getPlacementId();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        // Always APPLOVIN, whatever SDK the wrapper came from; that origin is reported by
        // getMediationSdk instead.
        return AdSdk.APPLOVIN;
    }

    /** setActivity, under the names the AppLovin handlers call it. */
    public void attachActivity(@Nullable Activity activity) {
        setActivity(activity);
    }

    public void onActivity(@Nullable Activity activity) {
        setActivity(activity);
    }

    public void onActivityDisplayed(@Nullable Activity activity) {
        setActivity(activity);
    }

    /** The handler releases its holder once; nothing of the ad is kept after that. */
    @Override
    public void release() {
        destroy();
    }

    @Override
    public void destroy() {
        super.destroy();
        adapterDelegate.clear();
        // Clears the wrapper's weak referent and mutable fields; its final fields such as the
        // placement id remain.
        adWrapper.clear();
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adWrapper.getAdSdkOrigin();
    }

    @Nullable
    @Override
    public AdAdapter getDataExtractor() {
        return adapterDelegate;
    }

    @Nullable
    @Override
    public String getAdContent() {
        return adapterDelegate.getMarkup();
    }

    @Nullable
    public String getEmptyData() {
        return null;
    }

    @Override
    public AdContentType getAdType() {
        return adapterDelegate.getAdType();
    }

    @Override
    public void onAdLoaded(@Nullable Object ref) {
        // Wraps the reference weakly again, so the delegate does not keep the ad alive.
        adapterDelegate.loadFromReference(new WeakReference<>(ref));
    }

    @Override
    public void refreshConfig() {
        adapterDelegate.refreshAdapter();
    }
}

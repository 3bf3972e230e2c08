package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Rewarded wrapper. Markup, type, sub id and placement come from adapterDelegate; ids and size
 * come from adWrapper.
 */
public class ApplovinRewardedAd extends BaseRewardedAdNetwork implements AdLoadCallback2 {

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
        // The ad object is held weakly.
        setViewRef(new WeakReference<>(referent));
        this.adWrapper = adWrapper;
        this.rewardListener = rewardListener;
        this.adapterDelegate = adapterDelegate;
    }

    @Nullable
    @Override
    public AdDataSource getRewardListener() {
        return rewardListener;
    }

    @Nullable
    @Override
    public String getExtraKey() {
        return adWrapper.getResponseId();
    }

    @NonNull
    @Override
    public AdSize getSizeForRewarded() {
        // Falls back to the default REWARDED size when none is set.
        return adWrapper.getSizeOrDefault(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getSubId() {
        return adapterDelegate.getSubId();
    }

    @Nullable
    @Override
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
    public AdSdk getAdSdk() {
        // Always APPLOVIN. getSdkOrigin reports the wrapper's origin instead.
        return AdSdk.APPLOVIN;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the wrapper drops its responseId, so getExtraKey returns null afterwards.
        adapterDelegate.clear();
        adWrapper.clear();
    }

    @NonNull
    @Override
    public AdSdk getSdkOrigin() {
        return adWrapper.getAdSdkOrigin();
    }

    @Nullable
    @Override
    public AdAdapter getAdapter() {
        return adapterDelegate;
    }

    @Nullable
    @Override
    public String getDataString(@Nullable Object adRef) {
        // The adRef argument is not used.
        return adapterDelegate.getMarkup();
    }

    @Nullable
    @Override
    public String getEmptyData() {
        return null;
    }

    @Override
    public AdContentType getAdType() {
        return adapterDelegate.getAdType();
    }

    @Override
    public void onAdLoaded(@Nullable Object ref) {
        // Refreshes parsed data from the loaded ad. startLoad only re-fetches the delegate's
        // config.
        adapterDelegate.loadFromReference(new WeakReference<>(ref));
    }

    @Override
    public void startLoad() {
        adapterDelegate.refreshAdapter();
    }
}

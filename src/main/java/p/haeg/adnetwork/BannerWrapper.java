package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * AdMob banner handler that defers placement, content and data source to an optional loader.
 * release nulls adData and loader, so every getter guards against null.
 */
public class BannerWrapper extends AdHandlerBase implements AdDataSourceProvider {

    /**
     * Weak, so this wrapper does not keep the banner view alive.
     */
    public final WeakReference<Object> viewRef;
    public AdContainer adData;
    public AdBaseAdapter<Object> loader;


    public BannerWrapper(Object bannerView, AdContainer adData, AdBaseAdapter<Object> loader) {
        this.viewRef = new WeakReference<>(bannerView);
        this.adData = adData;
        this.loader = loader;
    }

    @NonNull
    @Override
    public String getPlacementId(@Nullable Object adNetworkClosureData) {
        // A placement id set in the ad data for this mediation and SDK pair takes precedence over
        // the loader's id.
        String placementIdFromGam = adData != null ? adData.getValueForSdk(getMediationSdk(), getAdSdk()) : null;
        if (loader == null) {
            // Without a loader, a missing value becomes "" to honour @NonNull.
            return placementIdFromGam != null ? placementIdFromGam : "";
        } else {
            if (TextUtils.isEmpty(placementIdFromGam)) {
                // The loader gets the closure data before it is asked for its id. A failing cast
                // or callback is only logged, and the loader's id is still returned.
                try {
                    ((AdDataConsumer) loader).onClosureData(adNetworkClosureData);
                } catch (Exception e) {
                    Logger.log(e);
                }
                return loader.getNetworkPlacementId();
            } else {
                return placementIdFromGam;
            }
        }
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void release() {
        // instanceof is false for a cleared reference, so a collected view is skipped too; the
        // reference is cleared only inside this branch.
        if (viewRef != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
            viewRef.clear();
        }
        if (adData != null) {
            adData.clear();
            adData = null;
        }
        // After this, getAdAdapter, getAdDataSource and getAdContent return null.
        loader = null;
    }

    @Nullable
    @Override
    public AdAdapter<?> getAdAdapter() {
        return loader;
    }

    @Override
    public void onConfigUpdated() {

    }

    @Nullable
    @Override
    public AdDataSource getAdDataSource() {
        return loader != null ? loader.getAdDataSource() : null;
    }

    @Nullable
    @Override
    public String getAdContent() {
        return loader != null ? loader.getAdContent() : null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData != null ? adData.getPlacementId() : "";
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public String getResponseId() {
        return adData != null ? adData.getResponseId() : null;
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        if (adData == null) {
            return null;
        }
        if (adData.getReferent() instanceof ViewGroup) {
            return (ViewGroup) adData.getReferent();
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public String getLandingUrl() {
        return null;
    }

    @Override
    public void onAdClicked() {

    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return adData != null ? adData.getSizeOrDefault(AdFormat.BANNER) : new AdSize(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adData != null ? adData.getAdSdkOrigin() : AdSdk.NONE;
    }

    @Override
    public void onAdLoaded(@Nullable Object o) {
        if (loader != null) {
            // The loader receives the weak view reference, not the loaded object o.
            loader.attachAd(viewRef);
        }
    }
}

/*
 * Tracks an AdMob banner view weakly alongside its ad container and an optional loader adapter.
 * The placement id comes from the container first and falls back to the loader only after the
 * loader has been handed closure data. onAdLoaded passes the view reference to the loader, and
 * release detaches the view's hierarchy listener and drops the references.
 */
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
 * AdMob banner data holder that defers placement, content and data source to an optional loader.
 * release nulls adData and loader, so every getter guards against null.
 */
public class BannerWrapper implements AdDataHolder {

    public final WeakReference<Object> viewRef;
    public AdContainer adData;
    public AdBaseAdapter<Object> loader;


    public BannerWrapper(Object bannerView, AdContainer adData, AdBaseAdapter<Object> loader) {
        this.viewRef = new WeakReference<>(bannerView);
        this.adData = adData;
        this.loader = loader;
    }

    @NonNull
    public String getPlacementId(@Nullable Object adNetworkClosureData) {
        // The lookup key is the mediation SDK plus ADMOB; after release adData is null, so the
        // result is null and the method falls to the loader or to an empty string.
        String placementIdFromGam = adData != null ? adData.getValueForSdk(getMediationSdk(), getSdk()) : null;
        // Example: with no loader and a null container value the result is an empty string, never
        // null, keeping the @NonNull contract.
        if (loader == null) {
            return placementIdFromGam != null ? placementIdFromGam : "";
        } else {
            if (TextUtils.isEmpty(placementIdFromGam)) {
                // If loader is not an AdDataConsumer the cast throws, the exception is logged, and
                // the loader's placement id is still returned.
                try {
                    ((AdDataConsumer) loader).onClosureData(adNetworkClosureData);
                } catch (Exception e) {
                    Logger.log(e);
                }
                return loader.getPlacementId();
            } else {
                return placementIdFromGam;
            }
        }
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void release() {
        // The view reference is cleared only when its referent is a ViewGroup.
        if (viewRef != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
            viewRef.clear();
        }
        if (adData != null) {
            // The container is cleared before the field is nulled.
            adData.clear();
            adData = null;
        }
        // After this, getDataExtractor, getAdDataSource and getAdContent return null.
        loader = null;
    }

    @Nullable
    @Override
    public AdAdapter<?> getDataExtractor() {
        return loader;
    }

    @Override
    public void refreshConfig() {

    }

    @Nullable
    public AdDataSource getAdDataSource() {
        return loader != null ? loader.getDataType() : null;
    }

    @Nullable
    @Override
    public String getAdContent() {
        Object data = loader != null ? loader.getData() : null;
        // Content is the loader data's toString, so null data or no loader gives null.
        return data != null ? data.toString() : null;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.ADMOB;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData != null ? adData.getPlacementId() : "";
    }

    @Nullable
    @Override
    public String getTrackingId(@Nullable Object webView) {
        return null;
    }

    @Nullable
    public String getResponseId() {
        return adData != null ? adData.getResponseId() : null;
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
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

    public void onAdClicked() {

    }

    @NonNull
    public AdSize getAdSize() {
        // After release a fresh default BANNER size is returned instead of the container's.
        return adData != null ? adData.getSizeOrDefault(AdFormat.BANNER) : new AdSize(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        // NONE after release, which also changes the key getPlacementId looks up.
        return adData != null ? adData.getAdSdkOrigin() : AdSdk.NONE;
    }

    @Override
    public void onAdLoaded(@Nullable Object o) {
        if (loader != null) {
            // The loader receives this wrapper's own weak view reference; the loaded object passed
            // in is not used.
            loader.setAdReference(viewRef);
        }
    }
}

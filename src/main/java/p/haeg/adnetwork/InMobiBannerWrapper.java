/*
 * Adapts an InMobi banner to AdDataHolder. The ad container supplies the unit id, response id,
 * size, mediation SDK and container view, while an InMobiAdHelper built from the banner config
 * supplies the fallback placement id, the ad content and the creative id. onAdLoaded hands the
 * loaded ad to the helper through a weak reference. Fields are final and never nulled, so after
 * release the getters still reach the cleared container and helper.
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

public class InMobiBannerWrapper implements AdDataHolder {

    public final WeakReference<Object> viewRef;
    public final AdContainer adData;
    public final InMobiAdHelper bannerData;

    public InMobiBannerWrapper(Object bannerView, AdContainer adData, InMobiBannerConfig bannerConfig) {
        this.viewRef = new WeakReference<>(bannerView);
        this.adData = adData;
        // The helper is keyed by the container's origin SDK, the BANNER format and the
        // INMOBI_BANNER_JSON reflection id; a null adData throws here.
        this.bannerData = new InMobiAdHelper(bannerConfig, adData.getAdSdkOrigin(), AdFormat.BANNER, ReflectionId.INMOBI_BANNER_JSON);
    }

    @Nullable
    public String getPlacementId(@Nullable Object adNetworkClosureData) {
        // A non-empty container value for the mediation SDK plus INMOBI wins; otherwise the
        // helper's extracted placement id is used, which may be null.
        return !TextUtils.isEmpty(adData.getValueForSdk(getMediationSdk(), getAdSdk())) ?
                adData.getValueForSdk(getMediationSdk(), getAdSdk()) :
                bannerData.extractPlacementId();
    }

    public void attachActivity(Activity ac) {

    }

    @Override
    public void release() {
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
        }
        // The weak reference is cleared even when the view is not a ViewGroup, and the helper and
        // container are cleared after it.
        viewRef.clear();
        bannerData.clear();
        adData.clear();
    }

    @Nullable
    public AdAdapter getAdAdapter() {
        return bannerData;
    }

    public void onConfigUpdated() {

    }

    @Nullable
    @Override
    public String getAdContent() {
        return bannerData.extractAdContent();
    }

    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return bannerData.extractCreativeId();
    }

    @Nullable
    @Override
    public String getResponseId() {
        return adData.getResponseId();
    }

    @Nullable
    public ViewGroup getAdView() {
        return adData.getReferent() instanceof ViewGroup ? (ViewGroup) adData.getReferent() : null;
    }

    public void onAdClicked() {

    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return adData.getSizeOrDefault(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adData.getAdSdkOrigin();
    }

    @Override
    public void onAdLoaded(@Nullable Object o) {
        // Wrapping the ad in a new WeakReference keeps the helper from holding it strongly.
        bannerData.attachAd(new WeakReference<Object>(o));
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return getAdSdk();
    }

    @Nullable
    @Override
    public AdAdapter<?> getDataExtractor() {
        return getAdAdapter();
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        return getAdView();
    }
}

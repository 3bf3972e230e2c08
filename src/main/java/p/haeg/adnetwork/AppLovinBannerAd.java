/*
 * Tracks an AppLovin banner. It holds the banner view weakly and delegates the id, HTML and data
 * to an AppLovinBannerLoader built from the banner config and the mediation origin. onAdLoaded
 * points the loader at the loaded object; destroy detaches the view's hierarchy listener and
 * clears the reference, the loader and the container.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinBannerAd extends BaseAdContainer {

    public final AppLovinBannerLoader bannerHolder;
    public final WeakReference<Object> adViewRef;
    public final AdContainer adUnit;


    public AppLovinBannerAd(Object adObject, AdContainer instance, AppLovinBannerConfig config) {
        super(null, null);
        this.adViewRef = new WeakReference<>(adObject);
        this.adUnit = instance;
        this.bannerHolder = new AppLovinBannerLoader(config, adUnit.getAdSdkOrigin());
    }

    @Nullable
    @Override
    public String getTrackingId(@Nullable Object dpView) {
        // Ignores the argument; the id always comes from the loader.
        return bannerHolder.getAdId();
    }


    @Override
    public void destroy() {
        // The hierarchy listener is removed only when the referenced view is still alive and is a
        // ViewGroup.
        if (adViewRef.get() != null && adViewRef.get() instanceof ViewGroup) {
            ((ViewGroup) adViewRef.get()).setOnHierarchyChangeListener(null);
        }
        // After this, getAdView returns null.
        adViewRef.clear();
        bannerHolder.clearData();
        adUnit.clear();
    }


    public void onActivityResumed(Activity activity) {

    }

    @Nullable
    @Override
    public AdAdapter getDataExtractor() {
        return bannerHolder;
    }

    /** The handler releases its holder once; nothing of the banner is kept after that. */
    @Override
    public void release() {
        destroy();
    }

    public void onClear() {
        bannerHolder.clearData();
    }

    @Override
    @Nullable
    public String getAdContent() {
        return bannerHolder.getHtml();
    }


    @Override
    public @NonNull AdSdk getSdk() {
        return AdSdk.APPLOVIN;
    }

    @Override
    public @NonNull String getAdUnitId() {
        return adUnit.getPlacementId();
    }

    @Override
    public @Nullable String getCreativeId() {
        return null;
    }

    @Override
    public @Nullable String getResponseId() {
        return adUnit.getResponseId();
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        // instanceof is false for a collected reference, so both a cleared ad and a non-ViewGroup
        // ad give null.
        if (adViewRef.get() instanceof ViewGroup) {
            return (ViewGroup) adViewRef.get();
        }
        return null;
    }

    @Override
    public @NonNull AdSize getAdSize() {
        return adUnit.getSizeOrDefault(AdFormat.BANNER);
    }

    @Override
    public @NonNull AdSdk getMediationSdk() {
        return adUnit.getAdSdkOrigin();
    }

    public void onViewDetached() {

    }

    @Override
    public void onAdLoaded(@Nullable Object adRetriever) {
        // The loader gets a new weak reference, so it does not keep the loaded object alive.
        bannerHolder.loadAd(new WeakReference<>(adRetriever));
    }
}

/*
 * Wraps a loaded Mintegral banner view together with its ad metadata and a MintegralAdTracker
 * built from the banner config. Identity data comes from the AdContainer, and ad content such as
 * markup, creative ID and the impression URL comes from the tracker. loadAd starts tracking,
 * onAdLoaded passes a weak reference to the loaded ad, and destroy detaches the listener and
 * releases the tracker and container. The view is held weakly so that this wrapper does not keep
 * it alive.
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
 * A service class responsible for managing Mintegral banner ads.
 * This class provides methods to retrieve ad data, manage lifecycle events,
 * and interact with the underlying ad view.
 */
public class MintegralBannerAd extends BaseBannerAd {

    /**
     * Weak, so the banner view can be collected even while this wrapper is still referenced.
     */
    public final WeakReference<Object> viewRef;
    public final AdContainer adInfo;
    public final MintegralAdTracker tracker;

    /**
     * Constructs a MintegralBannerAd instance.
     *
     * @param adView the ad view instance
     * @param adInfo container holding ad metadata
     * @param config the Mintegral banner configuration
     */
    public MintegralBannerAd(Object adView, AdContainer adInfo, MintegralBannerConfig config) {
        this.viewRef = new WeakReference<>(adView);
        this.adInfo = adInfo;
        // Reads the origin from adInfo, so adInfo must be non-null when the wrapper is
        // constructed.
        this.tracker = new MintegralAdTracker(config, adInfo.getAdSdkOrigin(), AdFormat.BANNER, ReflectionId.MINTEGRAL_BANNER_OBJECT);
    }

    /**
     * Returns the value for this ad.
     *
     * @param extra optional extra data (not used in Mintegral)
     * @return the value for this ad, or the impression URL if no value is set
     */
    @Nullable
    @Override
    public String getValue(@Nullable Object extra) {
        // Prefers the container's value for this origin and SDK pair. When that is null or empty,
        // it falls back to the tracker's impression URL.
        return !TextUtils.isEmpty(adInfo.getValueForSdk(getAdSdkOrigin(), getAdSdk())) ? (adInfo.getValueForSdk(getAdSdkOrigin(), getAdSdk())) : tracker.getImpressionUrl();
    }

    /**
     * Cleans up resources to prevent memory leaks.
     */
    @Override
    public void destroy() {
        // Removes the hierarchy listener only when the view is still alive and is a ViewGroup, so
        // that the listener no longer references ad state.
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
        }
        // After this, viewRef.get() always returns null, so later calls find no view.
        viewRef.clear();
        tracker.release();
        adInfo.clear();
    }

    /**
     * Does nothing for Mintegral banners.
     *
     * @param activity the activity in which the ad is being displayed
     */
    @Override
    public void onActivity(Activity activity) {
    }

    /**
     * Returns the adapter associated with this wrapper.
     *
     * @return the MintegralAdTracker instance tracking ad events
     */
    @Nullable
    @Override
    public AdAdapter getAdAdapter() {
        return tracker;
    }

    /**
     * Starts tracking the ad.
     */
    @Override
    public void loadAd() {
        tracker.startTracking();
    }

    /**
     * Returns the markup of the ad.
     *
     * @return markup
     */
    @Nullable
    @Override
    public String getMarkup() {
        return tracker.getMarkup();
    }

    /**
     * Does nothing for Mintegral banners.
     */
    @Override
    public void onAdHidden() {
    }

    /**
     * Returns the ad SDK used for displaying the ad.
     *
     * @return the SDK type associated with this ad
     */
    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    /**
     * Returns the ad unit ID for this ad.
     *
     * @return the ad unit ID
     */
    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getPlacementId();
    }

    /**
     * Returns the creative ID of the ad.
     *
     * @return the creative ID, or null if unavailable
     */
    @Nullable
    @Override
    public String getCreativeId() {
        return tracker.getCreativeId();
    }

    /**
     * Returns the response ID of the ad.
     *
     * @return the response ID, or null if unavailable
     */
    @Nullable
    @Override
    public String getResponseId() {
        return adInfo.getResponseId();
    }

    /**
     * Returns the container view.
     *
     * @return the ViewGroup container class, or null if unavailable
     */
    @Nullable
    @Override
    public ViewGroup getContainer() {
        return adInfo.getReferent() instanceof ViewGroup ? (ViewGroup) adInfo.getReferent() : null;
    }

    /**
     * Returns the original source of the ad SDK.
     *
     * @return the original source of the ad SDK
     */
    @NonNull
    @Override
    public AdSdk getAdSdkOrigin() {
        return adInfo.getAdSdkOrigin();
    }

    /**
     * Returns the size of the banner ad.
     *
     * @return the size of the ad, or default
     */
    @NonNull
    @Override
    public AdSize getSize() {
        return adInfo.getSizeOrDefault(AdFormat.BANNER);
    }

    /**
     * Hands a weak reference to the loaded ad to the tracker.
     *
     * @param ad The ad object that was loaded.
     */
    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // The tracker also receives a weak reference, so it does not keep the loaded ad alive.
        tracker.setAdReference(new WeakReference<>(ad));
    }
}

/*
 * Describes a GAM native custom-template ad. The ids, the size and the mediation SDK come from the
 * AdContainer. The tracking id and whether the ad has video come from a NativeMediaHolder that the
 * constructor builds for the origin SDK. Creative id, content, video URL and ad container always
 * return null, and setActivity and onStart do nothing.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class GamNativeAdapter extends BaseAdInfo {

    public final NativeMediaHolder adHolder;
    public final AdContainer adSource;
    public final AdSdk sdkType;

    public GamNativeAdapter(AdSdk sdkType, AdContainer adSource, AdmobGamNativeAdReflectionIds nativeAdListener) {
        this.sdkType = sdkType;
        this.adSource = adSource;
        // The holder is built for the mediator's origin SDK and the NATIVE format, with the given
        // reflection ids.
        adHolder = new NativeMediaHolder(adSource.getAdSdkOrigin(), AdFormat.NATIVE, nativeAdListener);
    }

    @NonNull
    @Override
    public String getTrackingId(@Nullable Object adObject) {
        return adHolder.getTrackingId(adObject);
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        // The size falls back to the native default.
        return adSource.getSizeOrDefault(AdFormat.NATIVE);
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adSource.getPlacementId();
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adSource.getAdSdkOrigin();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.GAM;
    }

    @Override
    public void onAdLoaded(@Nullable Object referent) {
        // A weak reference, so the holder does not keep the ad alive.
        adHolder.setAdReference(new WeakReference<Object>(referent));
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public String getResponseId() {
        return adSource.getResponseId();
    }

    @Nullable
    @Override
    public String getAdContent() {
        return null;
    }

    @Nullable
    @Override
    public String getVideoUrl() {
        return null;
    }

    @Nullable
    @Override
    public AdDataSource getAdFormatType() {
        // Video decides the source: a native ad with video maps to
        // NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO, and one without maps to NATIVE_CUSTOM_TEMPLATE_AD.
        return adHolder.hasVideo() ? AdDataSource.NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO : AdDataSource.NATIVE_CUSTOM_TEMPLATE_AD;
    }

    @Nullable
    @Override
    public AdAdapter getDataExtractor() {
        return adHolder;
    }

    @Override
    public void pause() {
        // pause releases the holder, while destroy resets it and clears the container.
        adHolder.release();
    }

    @Override
    public void destroy() {
        adHolder.reset();
        adSource.clear();
    }

    public void onStart() {

    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        return null;
    }
}

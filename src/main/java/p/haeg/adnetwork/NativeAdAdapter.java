/*
 * Ad info for a unified native ad, built around an AdContainer and a NativeMediaHolder. onAdLoaded
 * starts the holder's ad-spot search, and the SDK, ad unit and placement values come from the
 * container. pause releases the holder, and release resets it and clears the container.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeAdAdapter extends BaseAdInfo {

    public final NativeMediaHolder mediaHolder;
    public final AdContainer adData;
    public final AdSdk sdk;

    public NativeAdAdapter(AdSdk sdk, AdContainer adData, AdmobGamNativeAdReflectionIds sourceFactory) {
        this.sdk = sdk;
        this.adData = adData;
        // The holder is keyed by the container's origin SDK, not by the sdk field.
        this.mediaHolder = new NativeMediaHolder(adData.getAdSdkOrigin(), AdFormat.NATIVE, sourceFactory);
    }

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public @Nullable AdAdapter getDataExtractor() {
        return mediaHolder;
    }

    @Override
    public void release() {
        mediaHolder.reset();
        adData.clear();
    }

    @Override
    public void onAdLoaded(@Nullable Object parent) {
        mediaHolder.setAdReference(new WeakReference<>(parent));
    }

    @Override
    public @NonNull AdSize getAdSize() {
        return adData.getSizeOrDefault(AdFormat.NATIVE);
    }

    @Override
    public @Nullable ViewGroup getAdContainer() {
        return null;
    }

    public @Nullable String getAdSlot() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    @Override
    public @NonNull String getAdUnitId() {
        // The ad unit id comes from the container's placement id, while getResponseId returns its
        // response id.
        return adData.getPlacementId();
    }

    @Nullable
    @Override
    public String getLandingUrl() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public String getResponseId() {
        return adData.getResponseId();
    }

    @Override
    public void pause() {
        mediaHolder.release();
    }

    public void onDestroy() {
    }

    @Override
    public @NonNull String getTrackingId(@Nullable Object feedback) {
        return mediaHolder.getTrackingId(feedback);
    }

    @Override
    public AdDataSource getAdFormatType() {
        // The data source becomes the video variant when the media holder reports video.
        return mediaHolder.hasVideo() ? AdDataSource.UNIFIED_NATIVE_AD_WITH_VIDEO : AdDataSource.UNIFIED_NATIVE_AD;
    }

    @Override
    public @NonNull AdSdk getMediationSdk() {
        return adData.getAdSdkOrigin();
    }
}

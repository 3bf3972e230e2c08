/*
 * Gives the base container the data of a Unity interstitial ad. The ids, the size and the
 * mediation SDK come from the AdContainer, and the markup and ad type come from UnityAdData. The
 * payload prefers a value the container stores for the pair of mediation SDK and Unity. If there
 * is none, it loads the data from the ad object and uses the holder's creative id. isEnabled is
 * true only when IronSource mediates.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class UnityAdAdapter extends BaseAdContainer {

    public final UnityAdData adHolder;
    public final AdContainer adSource;

    public UnityAdAdapter(
            Object adView,
            @Nullable List<String> blockedActivities,
            AdContainer adSource,
            UnityAdData adHolder,
            @Nullable EventBus listener
    ) {
        super(blockedActivities, listener);
        this.setViewRef(new WeakReference<Object>(adView));
        this.adSource = adSource;
        this.adHolder = adHolder;
    }

    @Override
    @NonNull
    public String getAdPayload(@Nullable Object adObject) {
        // A non-empty container value wins; a null or empty one, since TextUtils.isEmpty covers
        // both, falls through to loading from the ad object. The lookup runs twice.
        if(!TextUtils.isEmpty(adSource.getValueForSdk(getNetworkType(), getSdkType())))
        {
            return adSource.getValueForSdk(getNetworkType(), getSdkType());
        }
        // The holder is reloaded from the given adObject, so the creative id that follows belongs
        // to that object.
        adHolder.loadFromReference(new WeakReference<Object>(adObject));
        return adHolder.getCreativeId();
    }

    @NonNull
    @Override
    public AdSize getAdSettings() {
        return adSource.getSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adSource.getPlacementId();
    }

    @NonNull
    @Override
    public AdSdk getNetworkType() {
        return adSource.getAdSdkOrigin();
    }

    @NonNull
    @Override
    public AdSdk getSdkType() {
        return AdSdk.UNITY;
    }

    @Override
    public void onAdLoaded(@Nullable Object referent) {
        adHolder.loadFromReference(new WeakReference<Object>(referent));
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // Returns null even though getAdPayload may return the holder's creative id.
        return null;
    }

    @Nullable
    @Override
    public String getSlotId() {
        return adSource.getResponseId();
    }

    @Override
    public boolean isEnabled() {
        // True only for IronSource mediation; every other origin SDK gives false.
        return getNetworkType() == AdSdk.IRONSOURCE;
    }

    @NonNull
    @Override
    public AdContentType getAdType() {
        UnityAdData adData = adHolder;
        // When the holder is null, the base class's ad type is used.
        if (adData != null) {
            return adData.getAdType();
        } else {
            return super.getAdType();
        }
    }

    @Nullable
    @Override
    public String getAdContent() {
        // The markup is read from the weakly held view object.
        return adHolder.getMarkup(getViewObject());
    }

    @Nullable
    @Override
    public String getVideoUrl() {
        return null;
    }

    @Nullable
    @Override
    public AdDataSource getAdFormatType() {
        return AdDataSource.INTERSTITIAL_AD_JSON;
    }

    @Nullable
    @Override
    public AdAdapter<?> getAdHolder() {
        return adHolder;
    }

    @Override
    public void pause() {
        // pause only refreshes the holder's adapter.
        adHolder.refreshAdapter();
    }

    @Override
    public void destroy() {
        // Base state is cleared before the holder's data and the container.
        super.destroy();
        adHolder.clearData();
        adSource.clear();
    }
}

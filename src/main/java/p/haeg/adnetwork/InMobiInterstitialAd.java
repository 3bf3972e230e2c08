/*
 * Wraps a loaded interstitial, holding the view weakly, and delegates content, creative id and
 * data extraction to a helper built for the mediation source and the interstitial format. The ad
 * unit supplies unit id, response id, size and mediation source. onAdLoaded hands the ad to the
 * helper, and destroy resets the helper and clears the ad unit.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class InMobiInterstitialAd extends BaseAdContainer {
    public final AdContainer adUnit;
    public final InMobiAdHelper helper;

    public InMobiInterstitialAd(Object instance, @Nullable List<String> requestUrls, AdContainer adUnit, InMobiInterstitialConfig adWrapper, @Nullable EventBus pipelineEvents) {
        super(requestUrls, pipelineEvents);
        this.setViewRef(new WeakReference<>(instance));
        this.adUnit = adUnit;
        this.helper = new InMobiAdHelper(adWrapper, adUnit.getAdSdkOrigin(), AdFormat.INTERSTITIAL, ReflectionId.INMOBI_INTERSTITIAL_JSON);
    }

    @Nullable
    public String getId(@Nullable Object adView) {
        // A non-empty value stored on the ad unit for this SDK pair wins; otherwise the helper's
        // id is used. The argument is not read.
        return !TextUtils.isEmpty(adUnit.getValueForSdk(getAdSdk(),
                getSdk())) ? adUnit.getValueForSdk(getAdSdk(), getSdk()) : helper.getId();
    }

    @Override
    public void release() {
    }

    @Override
    public void destroy() {
        super.destroy();
        helper.reset();
        adUnit.clear();
    }

    @Nullable
    public AdAdapter getBidder() {
        return helper;
    }

    @Nullable
    public String getJson() {
        return helper.getJson();
    }

    @Override
    @NonNull
    public AdSdk getSdk() {
        return AdSdk.INMOBI;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adUnit.getPlacementId();
    }

    @Nullable
    public String getSecondaryId() {
        return helper.getSecondaryId();
    }

    @Nullable
    public String getPlacement() {
        // Gives the ad unit's response id.
        return adUnit.getResponseId();
    }

    @Override
    @Nullable
    public ViewGroup getAdContainer() {
        // Null unless the ad unit's referent is a ViewGroup.
        return adUnit.getReferent() instanceof ViewGroup ? (ViewGroup) adUnit.getReferent() : null;
    }

    @NonNull
    public AdSize getAdFormatConfig() {
        return adUnit.getSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @NonNull
    public AdSdk getAdSdk() {
        return adUnit.getAdSdkOrigin();
    }

    @Override
    public void onAdLoaded(@Nullable Object instance) {
        // Only a weak reference is kept, so the helper may see null once the ad is collected.
        helper.setAdRef(new WeakReference<>(instance));
    }

    @Nullable
    @Override
    public AdAdapter<?> getDataExtractor() {
        // The helper doubles as the data extractor.
        return getBidder();
    }

    @Nullable
    @Override
    public String getAdContent() {
        return getJson();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // The creative id reported is the helper's secondary id.
        return getSecondaryId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return getAdFormatConfig();
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return getAdSdk();
    }
}

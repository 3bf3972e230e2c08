/*
 * Tracks a GAM rewarded ad. It keeps the ad object weakly and extracts metadata through an
 * AdMetaDataExtractorImpl. It also resolves an identifying string by applying the config's tag
 * regex to raw text that the config finds in the retriever. That string stays cached in
 * cachedMatch until the next load or destroy.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamRewardedAd extends BaseAdContainer {

    public final AdMetaDataExtractorImpl dataHolder;
    public final AdContainer adUnit;
    public final GamConfigHolder config;
    /**
     * Reset in onAdLoaded and destroy, so a new ad is resolved again.
     */
    public String cachedMatch;

    public GamRewardedAd(Object adObject, @Nullable List<String> topLevelExceptions, AdContainer adInfo, GamConfigHolder config, AdFormat format, ReflectionId reflectionId, @Nullable EventBus eventBus) {
        super(topLevelExceptions, eventBus);
        this.setViewRef(new WeakReference<>(adObject));
        this.adUnit = adInfo;
        this.config = config;
        this.dataHolder = new AdMetaDataExtractorImpl(config, adInfo.getAdSdkOrigin(), format, reflectionId);
    }

    @NonNull
    @Override
    public String getTrackingId(@Nullable Object adRetriever) {
        // An empty cached value counts as unset, so resolution is tried again.
        if (!TextUtils.isEmpty(cachedMatch)) {
            return cachedMatch;
        }
        String rawMatch = config.getRawMatch(adRetriever, this.getMediationSdk(), AdFormat.REWARDED);
        // When no raw text is found, the previous cached value, which is null or empty, is
        // returned.
        if (rawMatch != null) {
            cachedMatch = extractValue(rawMatch);
        }
        return cachedMatch;
    }

    @Nullable
    public final String extractValue(@NonNull String rawMatch) {
        // Compiled on each call from the current tag details.
        Pattern pattern = Pattern.compile(config.getTagDetails().getReg());
        Matcher matchFound = pattern.matcher(rawMatch);
        if (matchFound.find() && matchFound.group(0) != null) {
            String matchResult = matchFound.group(0);
            // Returns the second '='-separated piece of the first match: id=abc123 gives abc123,
            // and a=b=c gives b; with no value after '=', null.
            String[] split = matchResult.split("=");
            return split.length > 1 ? split[1] : null;
        }
        return null;
    }


    /** The handler releases its holder once; nothing of the ad is kept after that. */
    @Override
    public void release() {
        destroy();
    }

    @Override
    public void destroy() {
        super.destroy();
        cachedMatch = null;
        adUnit.clear();
    }

    public void onClear() {

    }

    @Override
    @Nullable
    public String getAdContent() {
        return this.dataHolder != null ? this.dataHolder.getData() : null;
    }


    @Override
    public @NonNull AdSdk getSdk() {
        return AdSdk.GAM;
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

    @Override
    public @NonNull AdSize getAdSize() {
        return adUnit.getSizeOrDefault(AdFormat.REWARDED);
    }

    @Override
    public @NonNull AdSdk getMediationSdk() {
        return adUnit.getAdSdkOrigin();
    }

    @Override
    @Nullable
    public AdAdapter<?> getDataExtractor() {
        return dataHolder;
    }

    @Override
    public void onAdLoaded(@Nullable Object adRetriever) {
        // The extractor is pointed at the stored view reference, not at adRetriever.
        if (dataHolder != null && this.getViewRef() != null) {
            this.dataHolder.setAdReference(this.getViewRef());
        }
        cachedMatch = null;
    }
}

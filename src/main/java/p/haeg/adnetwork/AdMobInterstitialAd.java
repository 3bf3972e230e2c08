/*
 * Wraps a loaded interstitial view, holding it weakly, and derives a tracking id and an ad-content
 * JSON string from it through configured reflection and pattern data. Both values are cached in
 * fields. onAdLoaded clears and refills the content, then overwrites the id from the ad unit. The
 * getters return the cache while it is non-empty, and destroy clears both along with the ad unit.
 * Size, unit id, response id and mediation source all come from the ad unit.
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

import org.json.JSONObject;

public class AdMobInterstitialAd extends BaseAdContainer {
    public final AdMobInterstitialConfig config;
    public final AdContainer adUnit;

    /**
     * Null or empty means not computed yet, so getTrackingId recomputes on each call until a
     * non-empty value is stored.
     */
    public String cachedId;
    public String cachedJson;

    public AdMobInterstitialAd(Object adView, @Nullable List<String> requestUrls, AdContainer adUnit, AdMobInterstitialConfig config, @Nullable EventBus pipelineEvents) {
        super(requestUrls, pipelineEvents);
        this.setViewRef(new WeakReference<>(adView));
        this.adUnit = adUnit;
        this.config = config;
        init();
    }


    public final void init() {

    }

    @Override
    @Nullable
    public String getTrackingId(@Nullable Object adDetails) {
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        // The weakly held view is preferred, and the argument is used only when getViewObject
        // returns null.
        Object adViewLocal = getViewObject() != null ? getViewObject() : adDetails;
        String data = config.getRawMatch(adViewLocal, getMediationSdk(), AdFormat.INTERSTITIAL);
        if (data != null) {
            cachedId = extractValue(data);
        }

        return cachedId;
    }

    // Returns the part after '=' of the first match of the configured pattern.
    @Nullable
    public final String extractValue(@NonNull String data) {
        String result = null;
        int maxAttempts = 10;
        Pattern pattern = Pattern.compile(config.getTagDetails().getReg());
        // Stops at the first successful find. With no match in data, the result stays null.
        for (int i = 0; i <= maxAttempts; i++) {
            boolean isFound = pattern.matcher(data).find();
            if (isFound) {
                Matcher matcher = pattern.matcher(data);
                if (matcher.find()) {
                    // group(0) is the whole match, for example "id=abc" when the pattern matches
                    // that text.
                    String tempResult = matcher.group(0);
                    if (tempResult != null) {
                        // "id=abc" gives "abc", and "a=b=c" gives "b"; with no value after '=',
                        // result stays null.
                        String[] split = tempResult.split("=");
                        result = split.length > 1 ? split[1] : null;
                    }
                }
                break;
            }
        }
        return result;
    }

    @Override
    public void release() {
    }

    @Override
    public void destroy() {
        super.destroy();
        cachedId = null;
        cachedJson = null;
        adUnit.clear();
    }

    @Nullable
    @Override
    public AdAdapter getDataExtractor() {
        return null;
    }

    @Nullable
    @Override
    public String getAdContent() {
        if (!TextUtils.isEmpty(cachedJson)) {
            return cachedJson;
        }

        // Reads a JSON object from the view through the reflection path for this id. It uses the
        // config's me and keys, and the md for the mediation source and the interstitial format. A
        // null result leaves the cache untouched.
        JSONObject json = AdJsonBuilder.extractJson(ReflectionId.ADMOB_INTERSTITIAL_JSON, getViewObject(), config.getRefJsonDetails().getMe(), config.getRefJsonDetails().getKeys(), config.getRefJsonDetails().getActualMd(adUnit.getAdSdkOrigin(), AdFormat.INTERSTITIAL));
        if (json == null) {
            return null;
        }

        // The null fallback leaves the cache null when the configured key is absent, so the next
        // call tries again.
        cachedJson = json.optString(config.getRefJsonDetails().getValue(), null);

        return cachedJson;
    }

    @Override
    @NonNull
    public AdSdk getSdk() {
        return AdSdk.ADMOB;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adUnit.getPlacementId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public String getResponseId() {
        return adUnit.getResponseId();
    }

    @Override
    public AdSize getAdSize() {
        return adUnit.getSizeOrDefault(AdFormat.INTERSTITIAL);
    }

    @Override
    @NonNull
    public AdSdk getMediationSdk() {
        return adUnit.getAdSdkOrigin();
    }

    @Override
    public void onAdLoaded(@Nullable Object takenId) {
        // Clearing first forces getAdContent to rebuild instead of returning the previous ad's
        // JSON.
        cachedJson = null;
        getAdContent();

        // Replaces any pattern-derived id with the ad unit's value for this pair of SDKs.
        cachedId = adUnit.getValueForSdk(getMediationSdk(), getSdk());
    }
}

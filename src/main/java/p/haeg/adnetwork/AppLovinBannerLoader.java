/*
 * Pulls the JSON describing an AppLovin banner out of an ad object by reflection and keeps its ad
 * id and HTML markup. setAdReference triggers loadAd. Once adJson is set, later loads do nothing
 * until clearData resets the fields. getData exposes the JSON.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.sdk.AppLovinAd;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AppLovinBannerLoader implements AdAdapter<Object> {

    public final AppLovinBannerConfig config;
    /**
     * Non-null once a load has succeeded; loadAd uses it as its done marker.
     */
    public JSONObject adJson;
    public final AdSdk adSdk;
    public String adId;
    public String htmlContent;

    public AppLovinBannerLoader(AppLovinBannerConfig config, AdSdk adSdk) {
        this.config = config;
        this.adSdk = adSdk;
    }

    @Override
    public void release() {

    }

    @Override
    public void setAdReference(@NonNull WeakReference<Object> ref) {
        loadAd(ref);
    }

    public void loadAd(@NonNull WeakReference<Object> adObject) {
        if (adJson != null) {
            return;
        }
        // Stops before AppLovinAd is touched when that SDK class is not present.
        if (!ClassChecker.isAvailable("com.applovin.sdk.AppLovinAd")) {
            return;
        }
        // Searches the referenced object for the AppLovinAd and then extracts the JSON using keys
        // from the config.
        AppLovinAd appLovinAd = ReflectionHelper.find(ReflectionId.APPLOVIN_BANNER_AD_OBJECT, AppLovinAd.class, adObject.get(), 9);
        this.adJson = AdJsonBuilder.extractJson(ReflectionId.APPLOVIN_BANNER_JSON, appLovinAd, config.getJsonConfig().getMe(), config.getJsonConfig().getKeys(), config.getJsonConfig().getActualMd(adSdk, AdFormat.BANNER));
        if (this.adJson != null) {
            // optString yields an empty string when the key is missing.
            adId = adJson.optString("ad_id");
            if (adJson.has("html")) {
                htmlContent = adJson.optString("html");
            }
            else  {
                // No markup in the JSON, fall back to the ad view's tag
                FieldValue<String> adTagResult = FieldReader.read(adObject.get(), config.getDetails().getKey(), config.getDetails().getActualMd(adSdk, AdFormat.BANNER));
                if (adTagResult != null && !TextUtils.isEmpty(adTagResult.getValue())) {
                    // The tag is used only when it is non-empty and does not contain the config's
                    // reg string; otherwise htmlContent stays null.
                    if (!adTagResult.getValue().contains(config.getDetails().getReg())) {
                        htmlContent = adTagResult.getValue();
                    }
                }
            }
        }
    }

    public String getAdId() {
        return adId;
    }

    public String getHtml() {
        return htmlContent;
    }

    /**
     * Resetting adJson lets the next setAdReference load again.
     */
    public void clearData() {
        adJson = null;
        adId = null;
        htmlContent = null;
    }

    @Override
    public Object getData() {
        return adJson;
    }

}

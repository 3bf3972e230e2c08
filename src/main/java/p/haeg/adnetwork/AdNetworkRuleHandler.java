/*
 * Applies per-SDK cleanup to mediation adapters' internal state, choosing the path by the AdSdk
 * fixed at construction. For ADMOB and GAM it drops the current zone's entry from an AppLovin
 * rewarded renderer's ad map; for MAX and APPLOVIN it clears an AppLovin mediation adapter's
 * loaded rewarded ad. Both paths locate their target with ReflectionHelper.find from the
 * container's referent and the config's md value, and return quietly when the class, target or
 * needed data is missing.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.applovin.mediation.adapters.AppLovinMediationAdapter;
import com.google.ads.mediation.applovin.AppLovinRewardedRenderer;

import java.util.Map;

public class AdNetworkRuleHandler {

    public final AdSdk adSdk;

    public AdNetworkRuleHandler(@NonNull AdSdk adSdk) {
        this.adSdk = adSdk;
    }

    public void applyRules(
            @NonNull RefStringConfigAdNetworksDetails refString,
            @NonNull AdContainer adData
    ) {
        // Any AdSdk value not listed falls through the switch and nothing happens.
        switch (adSdk) {
            case ADMOB:
            case GAM:
                this.removeAdmobZone(refString, adData);
                break;
            case MAX:
            case APPLOVIN:
                this.loadMaxAdapter(refString, adData);
                break;
        }
    }

    public final void removeAdmobZone(
            @NonNull RefStringConfigAdNetworksDetails refString,
            @NonNull AdContainer adData
    ) {

        if (!ClassChecker.isClassAvailable("com.google.ads.mediation.applovin.AppLovinRewardedRenderer")) {
            return;
        }

        if (adData.getExtras() == null) {
            return;
        }

        String zoneId = adData.getExtras().getString("zone_id");

        // A null or empty zone_id stops here, so the renderer is never looked up without a key to
        // remove.
        if (TextUtils.isEmpty(zoneId)) {
            return;
        }

        AppLovinRewardedRenderer createdRenderer = ReflectionHelper.find(
                ReflectionId.APPLOVIN_REWARDED_INTERNAL_AD,
                AppLovinRewardedRenderer.class,
                adData.getReferent(),
                refString.getMd()
        );

        if (createdRenderer == null) {
            return;
        }

        // the renderer's map is read reflectively; the zone's entry is dropped from it
        Map rewardedAds = ActivityProvider.getFieldValue(createdRenderer, refString.getKey(), Map.class);
        if (rewardedAds != null) {
            // Map.remove may throw, for example UnsupportedOperationException on an unmodifiable
            // map; it is logged and the method ends normally.
            try {
                rewardedAds.remove(zoneId);
            } catch (Exception e) {
                Logger.log(e);
            }
        }

    }

    public final void loadMaxAdapter(
            @NonNull RefStringConfigAdNetworksDetails refString,
            @NonNull AdContainer adData
    ) {

        if (!ClassChecker.isClassAvailable("com.applovin.mediation.adapters.AppLovinMediationAdapter")) {
            return;
        }

        AppLovinMediationAdapter maxAdapter = ReflectionHelper.find(
                ReflectionId.APPLOVIN_REWARDED_ADAPTER_MAX,
                AppLovinMediationAdapter.class,
                adData.getReferent(),
                refString.getMd()
        );

        if (maxAdapter == null) {
            return;
        }

        // The field name is fixed here, whereas removeAdmobZone takes its field name from
        // refString.getKey().
        ActivityProvider.clearField(maxAdapter, "loadedRewardedAd");

    }

}

package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostAdFactory {

    @NonNull
    public AdInstance createAdWrapper(@NonNull AdHolder adHolder) {
        // The loader is set on the holder before any wrapper is built. A JSON ad is checked first,
        // then VAST, and anything else gets the generic controller.
        ChartboostRewardedConfig config = (ChartboostRewardedConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
        RewardedAdConfig rewardedConfig = new RewardedAdConfig(config);

        rewardedConfig.attachAd(new WeakReference<Object>(adHolder.getAdView()));
        adHolder.setLoader(rewardedConfig);

        if (rewardedConfig.isJson()) {
            return new ChartboostRewardedJsonHandler(adHolder);
        } else if (rewardedConfig.usesVast()) {
            return new ChartboostRewardedAd(adHolder);
        } else {
            return new ChartboostRewardedController(adHolder);
        }

    }

}

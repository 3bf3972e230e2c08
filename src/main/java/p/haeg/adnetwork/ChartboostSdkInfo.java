/*
 * Reports Chartboost to the base adapter: its fixed AdSdk value, the version string the Chartboost
 * SDK returns, and whether the Chartboost class can be found by name.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;
import com.chartboost.sdk.Chartboost;

import org.jetbrains.annotations.NotNull;

public final class ChartboostSdkInfo extends BaseSdkAdapter {

    @NotNull
    public final AdSdk sdk = AdSdk.CHARTBOOST;

    @Override
    @NotNull
    public AdSdk getAdSdk() {
        return sdk;
    }

    @Override
    @NotNull
    public String getVersion() {
        return Chartboost.getSDKVersion();
    }

    @Override
    public boolean isAvailable() {
        return ClassChecker.isClassAvailable("com.chartboost.sdk.Chartboost");
    }

}

/*
 * Reports the PREBID SDK's identity, checks whether it is present by its BuildConfig class name,
 * and reads its version from that class's VERSION field.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;
import org.prebid.mobile.core.BuildConfig;

public final class PrebidSdkAdapter extends BaseSdkAdapter {

    @NotNull
    public final AdSdk sdk = AdSdk.PREBID;

    @NotNull
    @Override
    public AdSdk getAdSdk() {
        return sdk;
    }

    @NotNull
    @Override
    public String getVersion() {
        return AdapterVersionManager.INSTANCE.getVersionFromField(BuildConfig.class, "VERSION");
    }

    @Override
    public boolean isAvailable() {
        // Checking by name avoids loading BuildConfig, which getVersion needs present.
        return ClassChecker.isClassAvailable("org.prebid.mobile.core.BuildConfig");
    }
}

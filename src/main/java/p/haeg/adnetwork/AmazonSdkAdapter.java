/*
 * Reports the Amazon ads SDK to the registry: whether it is present, and its version with the
 * "aps-android-" prefix and any "-" suffix removed.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;

public final class AmazonSdkAdapter extends BaseSdkAdapter {

    @NotNull
    public final AdSdk adSdk;
    @NotNull
    public final String versionPrefix;

    @Override
    @NotNull
    public AdSdk getAdSdk() {
        return this.adSdk;
    }

    @Override
    @NotNull
    public String getVersion() {
        // "0.0.0" is returned when the SDK reports no name or the call throws; a name in the form
        // prefix, version, "-" and a suffix yields only the version part, and a name without the
        // prefix is returned whole.
        String version = "0.0.0";
        try {
            String name = com.amazon.device.ads.AdRegistration.getVersion();
            if (name != null) {
                version = name.startsWith(this.versionPrefix) ? name.substring(this.versionPrefix.length()).split("-")[0] : name;
            }
        } catch (Exception e) {
        }
        return version;
    }

    @Override
    public boolean isAvailable() {
        return ClassChecker.isClassAvailable("com.amazon.aps.ads.Aps");
    }

    public AmazonSdkAdapter() {
        this.adSdk = AdSdk.AMAZON;
        this.versionPrefix = "aps-android-";
    }
}

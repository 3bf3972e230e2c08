/*
 * Describes the Facebook ads SDK to the adapter layer. Its version comes from the VERSION_NAME
 * field of com.facebook.ads.BuildConfig, and it counts as available only when that class can be
 * found.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;
import com.facebook.ads.BuildConfig;

import org.jetbrains.annotations.NotNull;

public final class FacebookSdkInfo extends BaseSdkAdapter {

    @NotNull
    public final AdSdk adSdk = AdSdk.FACEBOOK;

    @NotNull
    @Override
    public AdSdk getAdSdk() {
        return adSdk;
    }

    @NotNull
    @Override
    public String getVersion() {
        return AdapterVersionManager.INSTANCE.getVersionFromField(BuildConfig.class,
                "VERSION_NAME");
    }

    @Override
    public boolean isAvailable() {
        return ClassChecker.isAvailable("com.facebook.ads.BuildConfig");
    }
}

package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;

/**
 * Amazon APS sdk adapter; the version is read and trimmed with the "aps-android-" prefix.
 */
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
        // Stays "0.0.0" when the name is null or any exception occurs.
        String version = "0.0.0";
        try {
            String name = s4.a_2.c();
            if (name != null) {
                version = zf.m_2.L(name, this.versionPrefix, false,2, (Object)null) ? (String) zf.m_2.C0(zf.m_2.u0(name, this.versionPrefix), new String[]{"-"}, false,0, 6, (Object)null).get(0) : name;
            }
        } catch (Exception e) {
        }
        return version;
    }

    @Override
    public boolean isAvailable() {
        // Availability depends only on whether the Aps class is on the classpath.
        return ClassChecker.isClassAvailable("com.amazon.aps.ads.Aps");
    }

    public AmazonSdkAdapter() {
        this.adSdk = AdSdk.AMAZON;
        this.versionPrefix = "aps-android-";
    }
}

/*
 * Describes the Appodeal SDK to the engine. The SDK counts as present only when its entry class
 * can be loaded, and the version is a fixed string.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;

public final class AppodealAdapter extends BaseSdkAdapter {

    @NotNull
    public final AdSdk adSdk = AdSdk.APPODEAL;


    @Override
    @NotNull
    public AdSdk getAdSdk() {
        return adSdk;
    }

    @Override
    @NotNull
    public String getVersion() {
        return "0";
    }

    @Override
    public boolean isAvailable() {
        return ClassChecker.isAvailable("com.appodeal.ads.Appodeal") ;
    }
}

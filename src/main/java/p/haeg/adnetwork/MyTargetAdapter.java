/*
 * Reports the myTarget SDK to the engine: its enum constant, its version read from
 * MyTargetVersion's VERSION field, and its availability judged by whether that class can be found
 * by name.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;
import com.my.target.common.MyTargetVersion;

import org.jetbrains.annotations.NotNull;

public final class MyTargetAdapter extends BaseSdkAdapter {

    @NotNull
    public final AdSdk adSdk = AdSdk.MYTARGET;

    @NotNull
    @Override
    public AdSdk getAdSdk() {
        return adSdk;
    }

    @NotNull
    @Override
    public String getVersion() {
        return AdapterVersionManager.INSTANCE.getVersionFromField(MyTargetVersion.class, "VERSION");
    }

    @Override
    public boolean isAvailable() {
        // The check goes by class name, so it does not itself reference MyTargetVersion, which
        // getVersion does.
        return ClassChecker.isClassAvailable("com.my.target.common.MyTargetVersion");
    }
}

/*
 * Describes the BidMachine SDK as an adapter: it counts as available only when
 * io.bidmachine.BidMachine can be loaded, and its version is read from that class's VERSION field.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;

import io.bidmachine.BidMachine;

import org.jetbrains.annotations.NotNull;

public final class BidMachineSdkAdapter extends BaseSdkAdapter {

    @NotNull
    public final AdSdk sdk = AdSdk.BID_MACHINE;

    @NotNull
    @Override
    public AdSdk getAdSdk() {
        return sdk;
    }

    @Override
    public boolean isAvailable() {
        return ClassChecker.isClassAvailable("io.bidmachine.BidMachine");
    }

    @NotNull
    @Override
    public String getVersion() {
        // BidMachine.class is referenced directly, so this call needs the class that isAvailable
        // checks for.
        return AdapterVersionManager.INSTANCE.getVersionFromField(BidMachine.class, "VERSION");
    }
}

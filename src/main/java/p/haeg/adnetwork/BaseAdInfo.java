/*
 * Supplies default answers for AdLoadCallback2: enabled by default, canShowFor refuses every
 * request, and the content type is UNKNOWN until a subclass overrides it.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseAdInfo implements AdLoadCallback2 {

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    @Override
    public boolean canShowFor(@Nullable AdRequest request) {
        return false;
    }

    @Override
    public @NotNull AdContentType getAdType() {
        return AdContentType.UNKNOWN;
    }
}

/*
 * Supplies default answers for AdDataHolder: enabled by default, shouldSkip skips no request, and
 * the content type is UNKNOWN until a subclass overrides it.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseAdInfo implements AdDataHolder {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean shouldSkip(@Nullable AdRequest request) {
        return false;
    }

    @Override
    public @NotNull AdContentType getAdType() {
        return AdContentType.UNKNOWN;
    }
}

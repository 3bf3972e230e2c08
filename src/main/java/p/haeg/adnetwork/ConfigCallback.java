/*
 * Callback that receives a config status, which may be null.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;

public interface ConfigCallback {
    void onResult(@Nullable ConfigStatus configStatus);
}

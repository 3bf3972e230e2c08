/*
 * Receives one player event, which may be null.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;

public interface PlayerCallback {
    void onResult(@Nullable PlayerInfo playerEvent);
}

/*
 * Gives access to the player adapter configuration repository, and looks up a player config by
 * data type and owner. The lookup may return null.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerAdapter {

    @NotNull
    PrebidConfig getRepository();

    @Nullable
    RefPlayerConfigBase getPlayerConfig(@NotNull DataType dataType,  @NotNull PlayerConfigOwner playerConfigOwner);
}

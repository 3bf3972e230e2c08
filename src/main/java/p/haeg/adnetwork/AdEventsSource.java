/*
 * Declares a step that fills event data and a getter returning EventBusParams entries.
 */
package p.haeg.adnetwork;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AdEventsSource {

    void fillEventsData();

    @NotNull List<EventBusParams<?>> getEventsData();
}

// Stand-in for Forge's IEventBus: listeners added by the mod, events posted by the host.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    void post(Event event);
}

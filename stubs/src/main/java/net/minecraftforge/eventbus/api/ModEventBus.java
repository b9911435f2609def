// Stand-in for Forge's mod event bus. A listener's event type cannot be read back from a lambda, so each posted
// event goes to every listener that accepts its class; the host posts only the client setup event on it.
package net.minecraftforge.eventbus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ModEventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add((Consumer<Event>) listener);
    }

    @Override
    public void post(Event event) {
        // Forge filters by event type; this calls every listener.
        listeners.forEach(l -> l.accept(event));
    }
}

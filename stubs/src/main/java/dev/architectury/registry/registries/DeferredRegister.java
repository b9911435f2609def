// Stand-in for Architectury's DeferredRegister: collects a mod's entries for one registry and registers them when
// asked, which needs the mod's event bus handed over first.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import dev.architectury.platform.forge.EventBuses;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<Registry<T>> key;
    private final List<Runnable> entries = new ArrayList<>();

    private DeferredRegister(String modId, ResourceKey<Registry<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        ResourceLocation location = new ResourceLocation(modId, id);
        RegistrySupplier<R> result = new RegistrySupplier<>(location);
        entries.add(() -> result.set(BuiltInRegistries.byKey(key).register(location, supplier.get())));
        return result;
    }

    public void register() {
        EventBuses.getModEventBus(modId).orElseThrow(() -> new IllegalStateException("The event bus of mod " + modId + " is not registered"));
        // Entries go straight into the built-in registry when register() is called, unlike
        // Architectury, which registers them when the platform's registry event fires.
        entries.forEach(Runnable::run);
        entries.clear();
    }
}

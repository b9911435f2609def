// Stand-in for Architectury's RegistrySupplier: the value a deferred registration made, once it is made.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class RegistrySupplier<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistrySupplier(ResourceLocation id) {
        this.id = id;
    }

    void set(T value) { this.value = value; }

    public ResourceLocation getId() { return id; }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry object " + id + " is not registered yet");
        }
        return value;
    }
}

// Stand-in for Forge's FMLJavaModLoadingContext: the context of the mod being constructed, with its event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.ModEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus = new ModEventBus();

    public static FMLJavaModLoadingContext get() { return current; }

    /**
     * Constructs a mod's @Mod class inside a fresh context, as the loader does, and returns the context.
     */
    public static FMLJavaModLoadingContext construct(Class<?> modClass) throws ReflectiveOperationException {
        current = new FMLJavaModLoadingContext();
        modClass.getConstructor().newInstance();
        return current;
    }

    public IEventBus getModEventBus() { return modEventBus; }
}

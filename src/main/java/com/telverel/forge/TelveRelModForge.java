/*
 * Forge entry point that hands the mod's event bus to the shared code and starts it.
 */
package com.telverel.forge;

import com.telverel.TelveRelMod;
import com.telverel.forge.client.TelveRelModForgeClient;

import dev.architectury.platform.forge.EventBuses;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(TelveRelMod.MOD_ID)
public class TelveRelModForge {
    public TelveRelModForge() {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Must precede TelveRelMod.init so registrations made there through Architectury find this
        // bus.
        EventBuses.registerModEventBus(TelveRelMod.MOD_ID, eventBus);

        TelveRelMod.init();

        // Client setup only on the physical client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            TelveRelModForgeClient.registerClient(eventBus);
        }
    }
}

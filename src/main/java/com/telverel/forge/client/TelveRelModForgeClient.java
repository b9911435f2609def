/*
 * Client-only Forge setup: adds a client setup listener that ties the registered shop menu and
 * shop block entity to their screen and renderer classes and starts client packet handling.
 */
package com.telverel.forge.client;

import com.telverel.client.MarketplacePacketsClient;
import com.telverel.client.MarketplaceShopScreen;
import com.telverel.client.renderer.MarketplaceShopBlockEntityRenderer;
import com.telverel.registry.MarketplaceRegistry;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public class TelveRelModForgeClient {
    
    public static void registerClient(IEventBus eventBus) {
        eventBus.addListener(TelveRelModForgeClient::onClientSetup);
    }

    private static void onClientSetup(final FMLClientSetupEvent event) {
        // enqueueWork runs these steps on the main thread after the parallel setup phase, and the
        // registry suppliers are read only here, once registration has finished.
        event.enqueueWork(() -> {
            // Register GUI screen
            MenuScreens.m_96206_(MarketplaceRegistry.SHOP_MENU.get(), (menu, inventory, title) -> {
                return new MarketplaceShopScreen(menu, inventory, title);
            });

            // Register Block Entity Renderer
            BlockEntityRenderers.m_173590_(MarketplaceRegistry.SHOP_BLOCK_ENTITY.get(), MarketplaceShopBlockEntityRenderer::new);

            // Register Client Packet listeners
            MarketplacePacketsClient.registerClient();
        });
    }
}

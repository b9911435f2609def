/*
 * Checks what the mod registers once a HostSession has started the server and client. This covers
 * its block, the shop and shop_tag ids, the block entity type, the menu, five client-to-server
 * packet receivers, the max-shops game rule and the admin command. It then checks the client-side
 * screen, block entity renderer and server-to-client receiver. A separate test checks the reported
 * platform name.
 */
package com.telverel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import architectury_inject_rpgwarehouse_marketplacecommon_18fb48858db74e689f6504fc919799e6_5951259f4734cc7451d27a9a77e9e0cea3c8dfa05e46c859a261818714e441cerpgwarehouse103b111devjar.PlatformMethods;
import com.telverel.network.MarketplacePackets;
import com.telverel.registry.MarketplaceRegistry;

import dev.architectury.networking.NetworkManager;

import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class LoadTest {

    @Test
    void modRegistersEverythingOnLoadAndClientSetup() {
        try (HostSession session = new HostSession()) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(new ResourceLocation("telverel", "shop")));
            // The same ids are checked in a second registry: the shop id appears in both
            // registries, shop_tag only in this one.
            assertTrue(BuiltInRegistries.f_257033_.containsKey(new ResourceLocation("telverel", "shop")));
            assertTrue(BuiltInRegistries.f_257033_.containsKey(new ResourceLocation("telverel", "shop_tag")));
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(new ResourceLocation("telverel", "shop")));
            assertTrue(BuiltInRegistries.MENU.containsKey(new ResourceLocation("telverel", "shop_menu")));
            for (ResourceLocation id : List.of(MarketplacePackets.SET_SHOP_LISTING, MarketplacePackets.REMOVE_SHOP_LISTING,
                    MarketplacePackets.TOGGLE_AUTO_REFILL, MarketplacePackets.CUSTOMER_BUY, MarketplacePackets.CHANGE_MARKETPLACE_TAB)) {
                // Each listed packet id needs a receiver on the client-to-server side, so the
                // screen's sends reach the server.
                assertTrue(NetworkManager.hasReceiver(NetworkManager.c2s(), id), id.toString());
            }
            // The max-shops game rule starts at 24 on a fresh world.
            assertEquals(24, session.host.server().getGameRules().m_46215_(TelveRelMod.RPG_MARKETPLACE_MAX_SHOPS));
            // Reaching the no-shops reply from the console shows that the admin command tree is
            // registered and that a new world starts with no shops.
            assertTrue(session.run("console /rpg_marketplace admin list-shops").contains("[Server] There are no active shops."));

            // Client setup's queued work registered the screen, the renderer and the client receiver.
            assertTrue(MenuScreens.isRegistered(MarketplaceRegistry.SHOP_MENU.get()));
            assertNotNull(BlockEntityRenderers.get(MarketplaceRegistry.SHOP_BLOCK_ENTITY.get()));
            assertTrue(NetworkManager.hasReceiver(NetworkManager.s2c(), MarketplacePackets.UPDATE_MARKETPLACE_WAREHOUSE));
        }
    }

    @Test
    void platformReportsForge() {
        // This test needs no host session; the platform name comes straight from PlatformMethods.
        assertEquals("forge", PlatformMethods.getCurrentTarget());
    }
}

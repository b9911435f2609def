/*
 * Decodes the server's warehouse snapshot packet on the client and copies it into the shop menu
 * the player has open. Fields are read in a fixed order (active tab, unlocked tabs, 64 tab names,
 * a locked-slot map, an item list), which must match the sender's write order exactly. The values
 * are applied later on the game thread, and only if the open menu is a MarketplaceShopMenu;
 * otherwise the snapshot is dropped.
 */
package com.telverel.client;

import com.telverel.inventory.MarketplaceShopMenu;
import com.telverel.network.MarketplacePackets;

import dev.architectury.networking.NetworkManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class MarketplacePacketsClient {

    public static void registerClient() {
        // All reads happen here in the receiver, so the queued task below only touches the decoded
        // arrays and map.
        NetworkManager.registerReceiver(NetworkManager.s2c(), MarketplacePackets.UPDATE_MARKETPLACE_WAREHOUSE, (buf, context) -> {
            int activeTab = buf.readInt();
            int unlockedTabs = buf.readInt();
            
            String[] names = new String[64];
            for (int i = 0; i < 64; i++) {
                names[i] = buf.m_130277_();
            }
            
            int lockedSize = buf.readInt();
            Map<String, String> lockedSlots = new HashMap<>();
            for (int i = 0; i < lockedSize; i++) {
                lockedSlots.put(buf.m_130277_(), buf.m_130277_());
            }
            
            int size = buf.readInt();
            ItemStack[] items = new ItemStack[size];
            for (int i = 0; i < size; i++) {
                items[i] = buf.m_130267_();
            }
            
            context.queue(() -> {
                LocalPlayer player = Minecraft.m_91087_().f_91074_;
                if (player != null) {
                    AbstractContainerMenu currentMenu = player.f_36096_;
                    if (currentMenu instanceof MarketplaceShopMenu menu) {
                        menu.activeTab = activeTab;
                        menu.unlockedTabs = unlockedTabs;
                        for (int i = 0; i < 64; i++) {
                            // Blank names fall back to a 1-based label, so index 0 becomes "Tab 1"
                            // and index 63 "Tab 64".
                            menu.tabNames[i] = names[i].isEmpty() ? "Tab " + (i + 1) : names[i];
                        }
                        // Clearing first makes the received map replace the old locks instead of
                        // merging with them.
                        menu.clientLockedSlots.clear();
                        menu.clientLockedSlots.putAll(lockedSlots);
                        for (int i = 0; i < size; i++) {
                            menu.clientWarehouseItems.set(i, items[i]);
                            menu.warehouseContainer.m_6836_(i, items[i]);
                        }
                    }
                }
            });
        });
    }
}

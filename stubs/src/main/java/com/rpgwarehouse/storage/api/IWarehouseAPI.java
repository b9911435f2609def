// Stand-in for the warehouse mod's public API: the warehouse storage, its locks and its currency.
package com.rpgwarehouse.storage.api;

import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface IWarehouseAPI {
    ItemStack getItemInSlot(UUID player, int tab, int slot);

    void setItemInSlot(UUID player, int tab, int slot, ItemStack stack);

    boolean isSlotLocked(UUID player, int tab, int slot);

    void lockSlot(UUID player, int tab, int slot, String reason);

    void unlockSlot(UUID player, int tab, int slot);

    // Keys are "tab:slot", values the lock reasons; the map is a copy, safe to unlock while iterating.
    Map<String, String> getLockedSlots(UUID player);

    long countCurrency(UUID player, String group);

    boolean spendCurrency(UUID player, String group, long amount);

    void giveCurrency(UUID player, String group, long amount);

    boolean depositItemToWarehouse(Player player, ItemStack stack);

    void syncOpenMenusForPlayer(UUID player);
}

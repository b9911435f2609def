// Stand-in for the warehouse mod's API implementation, working on the in-memory DatabaseManager.
package com.rpgwarehouse.storage.api;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.rpgwarehouse.storage.network.ModPackets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class WarehouseAPIImpl implements IWarehouseAPI {
    @Override
    public ItemStack getItemInSlot(UUID player, int tab, int slot) {
        return DatabaseManager.getItemInSlot(player, tab, slot);
    }

    @Override
    public void setItemInSlot(UUID player, int tab, int slot, ItemStack stack) {
        DatabaseManager.setItemInSlot(player, tab, slot, stack);
    }

    @Override
    public boolean isSlotLocked(UUID player, int tab, int slot) {
        return DatabaseManager.isSlotLocked(player, tab, slot);
    }

    @Override
    public void lockSlot(UUID player, int tab, int slot, String reason) {
        DatabaseManager.lockSlot(player, tab, slot, reason);
    }

    @Override
    public void unlockSlot(UUID player, int tab, int slot) {
        DatabaseManager.unlockSlot(player, tab, slot);
    }

    @Override
    public Map<String, String> getLockedSlots(UUID player) {
        return DatabaseManager.getLockedSlots(player);
    }

    @Override
    public long countCurrency(UUID player, String group) {
        ModConfig.CurrencyGroup currency = ModConfig.get().currencyGroups.get(group);
        if (currency == null) {
            return 0;
        }
        long total = 0;
        int slots = slotsPerTab();
        for (int tab = 0; tab < DatabaseManager.getUnlockedTabs(player); tab++) {
            for (int slot = 0; slot < slots; slot++) {
                if (!DatabaseManager.isSlotLocked(player, tab, slot)) {
                    total += currency.valueOf(DatabaseManager.getItemInSlot(player, tab, slot));
                }
            }
        }
        return total;
    }

    @Override
    public boolean spendCurrency(UUID player, String group, long amount) {
        ModConfig.CurrencyGroup currency = ModConfig.get().currencyGroups.get(group);
        if (currency == null || amount < 0 || countCurrency(player, group) < amount) {
            return false;
        }
        List<ModConfig.CurrencyDenomination> smallestFirst = new ArrayList<>(currency.denominations);
        smallestFirst.sort(Comparator.comparingLong(d -> d.value));
        long paid = 0;
        int slots = slotsPerTab();
        int tabs = DatabaseManager.getUnlockedTabs(player);
        for (ModConfig.CurrencyDenomination denom : smallestFirst) {
            for (int tab = 0; tab < tabs && paid < amount; tab++) {
                for (int slot = 0; slot < slots && paid < amount; slot++) {
                    ItemStack stack = DatabaseManager.getItemInSlot(player, tab, slot);
                    if (stack.m_41619_() || DatabaseManager.isSlotLocked(player, tab, slot) || !denom.item.equals(itemId(stack.m_41720_()))) {
                        continue;
                    }
                    // Only as many pieces are taken as the rest of the price needs, rounded up.
                    long needed = (amount - paid + denom.value - 1) / denom.value;
                    int taken = (int) Math.min(stack.m_41613_(), needed);
                    stack.m_41774_(taken);
                    DatabaseManager.setItemInSlot(player, tab, slot, stack);
                    paid += taken * denom.value;
                }
            }
        }
        // A larger piece may have paid more than the price; the difference comes back as change.
        if (paid > amount) {
            giveCurrency(player, group, paid - amount);
        }
        return true;
    }

    @Override
    public void giveCurrency(UUID player, String group, long amount) {
        ModConfig.CurrencyGroup currency = ModConfig.get().currencyGroups.get(group);
        if (currency == null) {
            return;
        }
        List<ModConfig.CurrencyDenomination> largestFirst = new ArrayList<>(currency.denominations);
        largestFirst.sort(Comparator.comparingLong((ModConfig.CurrencyDenomination d) -> d.value).reversed());
        long remaining = amount;
        for (ModConfig.CurrencyDenomination denom : largestFirst) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(denom.item));
            if (item == null || item == Items.f_41852_ || denom.value <= 0) {
                continue;
            }
            long pieces = remaining / denom.value;
            remaining -= pieces * denom.value;
            // Each count is split into stacks no larger than the item's max stack size.
            while (pieces > 0) {
                ItemStack stack = new ItemStack(item, (int) Math.min(pieces, item.m_41459_()));
                pieces -= stack.m_41613_();
                insert(player, stack);
            }
        }
    }

    @Override
    public boolean depositItemToWarehouse(Player player, ItemStack stack) {
        // The caller's stack stays as it was (the mod names the bought stack after depositing it); the answer
        // says whether all of it fitted.
        ItemStack rest = stack.m_41777_();
        insert(player.m_20148_(), rest);
        return rest.m_41619_();
    }

    @Override
    public void syncOpenMenusForPlayer(UUID player) {
        if (RPGWarehouseMod.server == null) {
            return;
        }
        ServerPlayer online = RPGWarehouseMod.server.m_6846_().m_11259_(player);
        if (online != null) {
            ModPackets.sendCurrencyBalances(online);
        }
    }

    // Puts the stack into matching stacks, then empty slots, of the unlocked tabs' unlocked slots, shrinking it.
    private static void insert(UUID player, ItemStack stack) {
        int slots = slotsPerTab();
        int tabs = DatabaseManager.getUnlockedTabs(player);
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int tab = 0; tab < tabs && !stack.m_41619_(); tab++) {
                for (int slot = 0; slot < slots && !stack.m_41619_(); slot++) {
                    if (DatabaseManager.isSlotLocked(player, tab, slot)) {
                        continue;
                    }
                    ItemStack held = DatabaseManager.getItemInSlot(player, tab, slot);
                    boolean fits = pass == 0 ? !held.m_41619_() && ItemStack.m_150942_(held, stack) : held.m_41619_();
                    if (!fits) {
                        continue;
                    }
                    int moved = Math.min(stack.m_41613_(), stack.m_41741_() - held.m_41613_());
                    if (moved <= 0) {
                        continue;
                    }
                    ItemStack placed = stack.m_41777_();
                    placed.m_41764_(held.m_41613_() + moved);
                    DatabaseManager.setItemInSlot(player, tab, slot, placed);
                    stack.m_41774_(moved);
                }
            }
        }
    }

    private static int slotsPerTab() {
        return ModConfig.get().columns * ModConfig.get().rows;
    }

    private static String itemId(Item item) {
        return BuiltInRegistries.f_257033_.m_7981_(item).toString();
    }
}

// Stand-in for the warehouse mod's DatabaseManager: each player's tabs, slots, locks and settings, kept in memory.
package com.rpgwarehouse.storage.db;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class DatabaseManager {
    private static final Map<UUID, PlayerData> PLAYERS = new HashMap<>();

    private DatabaseManager() {
    }

    // One player's warehouse: items by tab then slot, locks by "tab:slot", and settings.
    private static final class PlayerData {
        final Map<Integer, Map<Integer, ItemStack>> tabs = new HashMap<>();
        final Map<String, String> locks = new LinkedHashMap<>();
        final Map<Integer, String> tabNames = new HashMap<>();
        int unlockedTabs = 1;
        String theme = "default";
    }

    private static PlayerData data(UUID player) {
        return PLAYERS.computeIfAbsent(player, uuid -> new PlayerData());
    }

    private static Map<Integer, ItemStack> tab(UUID player, int tab) {
        return data(player).tabs.computeIfAbsent(tab, t -> new HashMap<>());
    }

    public static NonNullList<ItemStack> getItems(UUID player, int tab, int size) {
        NonNullList<ItemStack> items = NonNullList.m_122780_(size, ItemStack.f_41583_);
        tab(player, tab).forEach((slot, stack) -> {
            if (slot >= 0 && slot < size) {
                items.set(slot, stack.m_41777_());
            }
        });
        return items;
    }

    // The list replaces the whole tab, slot i taking element i.
    public static void saveItems(UUID player, int tab, List<ItemStack> items) {
        tab(player, tab).clear();
        for (int slot = 0; slot < items.size(); slot++) {
            setItemInSlot(player, tab, slot, items.get(slot));
        }
    }

    public static void setItemInSlot(UUID player, int tab, int slot, ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            tab(player, tab).remove(slot);
        } else {
            tab(player, tab).put(slot, stack.m_41777_());
        }
    }

    public static ItemStack getItemInSlot(UUID player, int tab, int slot) {
        ItemStack stack = tab(player, tab).get(slot);
        return stack == null ? ItemStack.f_41583_ : stack.m_41777_();
    }

    public static void lockSlot(UUID player, int tab, int slot, String reason) {
        data(player).locks.put(tab + ":" + slot, reason);
    }

    public static void unlockSlot(UUID player, int tab, int slot) {
        data(player).locks.remove(tab + ":" + slot);
    }

    public static boolean isSlotLocked(UUID player, int tab, int slot) {
        return data(player).locks.containsKey(tab + ":" + slot);
    }

    // A copy, so that callers may unlock slots while they walk through it.
    public static Map<String, String> getLockedSlots(UUID player) {
        return new LinkedHashMap<>(data(player).locks);
    }

    public static int getUnlockedTabs(UUID player) {
        return data(player).unlockedTabs;
    }

    public static void setUnlockedTabs(UUID player, int count) {
        data(player).unlockedTabs = Math.max(1, count);
    }

    public static String getTabName(UUID player, int tab) {
        return data(player).tabNames.get(tab);
    }

    public static void setTabName(UUID player, int tab, String name) {
        data(player).tabNames.put(tab, name);
    }

    public static String getPlayerTheme(UUID player) {
        return data(player).theme;
    }

    public static void setPlayerTheme(UUID player, String theme) {
        data(player).theme = theme;
    }

    // The real mod keeps its files in the world folder; here only the SQLite driver has to be loaded.
    public static void ensureDriverLoaded(Path worldPath) throws ClassNotFoundException {
        Class.forName("org.sqlite.JDBC");
    }

    public static Connection getSQLiteConnection(String url) throws SQLException {
        return DriverManager.getConnection(url);
    }
}

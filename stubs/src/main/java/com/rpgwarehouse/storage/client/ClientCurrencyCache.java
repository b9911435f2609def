// Stand-in for the warehouse mod's client currency cache: the last balances the server sent, per group.
package com.rpgwarehouse.storage.client;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ClientCurrencyCache {
    private static Map<String, Entry> balances = new LinkedHashMap<>();

    private ClientCurrencyCache() {
    }

    public static Map<String, Entry> getBalances() {
        return balances;
    }

    // The new map replaces the old one whole, keeping the server's group order.
    public static void setBalances(Map<String, Entry> newBalances) {
        balances = new LinkedHashMap<>(newBalances);
    }

    public static class Entry {
        public long warehouse;
        public long inventory;
        public String iconItem;

        public Entry(long warehouse, long inventory, String iconItem) {
            this.warehouse = warehouse;
            this.inventory = inventory;
            this.iconItem = iconItem;
        }

        public long total() {
            return warehouse + inventory;
        }
    }
}

// Stand-in for the warehouse mod's configuration: warehouse size, the per-shop listing limit and the currency groups.
package com.rpgwarehouse.storage.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class ModConfig {
    private static final ModConfig INSTANCE = new ModConfig();

    public int columns = 9;
    public int rows = 6;
    public int maxMarketplaceListingsPerShop = 16;
    public final Map<String, CurrencyGroup> currencyGroups = new LinkedHashMap<>();

    private ModConfig() {
        currencyGroups.put("emerald", new CurrencyGroup(List.of(
            new CurrencyDenomination("minecraft:emerald", 1),
            new CurrencyDenomination("minecraft:emerald_block", 9))));
        currencyGroups.put("gold", new CurrencyGroup(List.of(
            new CurrencyDenomination("minecraft:gold_nugget", 1),
            new CurrencyDenomination("minecraft:gold_ingot", 9),
            new CurrencyDenomination("minecraft:gold_block", 81))));
    }

    public static ModConfig get() {
        return INSTANCE;
    }

    public static class CurrencyGroup {
        public final List<CurrencyDenomination> denominations;

        public CurrencyGroup(List<CurrencyDenomination> denominations) {
            this.denominations = denominations;
        }

        // The stack's worth in this currency: count times the value of the first denomination of its item, else 0.
        public long valueOf(ItemStack stack) {
            if (stack.m_41619_()) {
                return 0;
            }
            String id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
            for (CurrencyDenomination denom : denominations) {
                if (denom.item.equals(id)) {
                    return stack.m_41613_() * denom.value;
                }
            }
            return 0;
        }
    }

    public static class CurrencyDenomination {
        public final String item;
        public final long value;

        public CurrencyDenomination(String item, long value) {
            this.item = item;
            this.value = value;
        }
    }
}

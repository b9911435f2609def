// Stand-in for the warehouse mod's client cache of average market prices, shown in item tooltips.
package com.rpgwarehouse.storage.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ClientAveragePriceCache {
    private static final Map<String, Long> PRICES = new HashMap<>();

    private ClientAveragePriceCache() {
    }

    public static void put(String itemId, long price) {
        PRICES.put(itemId, price);
    }

    public static void appendAveragePriceTooltip(ItemStack stack, List<Component> tooltip) {
        if (stack.m_41619_()) {
            return;
        }
        Long price = PRICES.get(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
        if (price != null) {
            tooltip.add(Component.m_237110_("rpgwarehouse.gui.avg_price", price));
        }
    }
}

// Stand-in for the warehouse mod's packets: config, theme and currency balances sent to the client caches.
package com.rpgwarehouse.storage.network;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.client.ClientCurrencyCache;
import com.rpgwarehouse.storage.client.WarehouseTheme;
import com.rpgwarehouse.storage.config.ModConfig;
import dev.architectury.networking.NetworkManager;
import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ModPackets {
    public static final ResourceLocation CONFIG_SYNC = new ResourceLocation("rpgwarehouse:config_sync");
    public static final ResourceLocation SYNC_THEME = new ResourceLocation("rpgwarehouse:sync_theme");
    public static final ResourceLocation CURRENCY_BALANCES = new ResourceLocation("rpgwarehouse:currency_balances");

    private ModPackets() {
    }

    public static void sendConfigSync(ServerPlayer player) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ModConfig config = ModConfig.get();
        buf.writeInt(config.columns);
        buf.writeInt(config.rows);
        buf.writeInt(config.maxMarketplaceListingsPerShop);
        NetworkManager.sendToPlayer(player, CONFIG_SYNC, buf);
    }

    public static void sendSyncTheme(ServerPlayer player, String themeName) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130070_(themeName);
        NetworkManager.sendToPlayer(player, SYNC_THEME, buf);
    }

    // Per group, in config order: name, warehouse total, inventory total and the first denomination as icon.
    public static void sendCurrencyBalances(ServerPlayer player) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        Map<String, ModConfig.CurrencyGroup> groups = ModConfig.get().currencyGroups;
        buf.writeInt(groups.size());
        for (Map.Entry<String, ModConfig.CurrencyGroup> group : groups.entrySet()) {
            long inventory = 0;
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                inventory += group.getValue().valueOf(player.m_150109_().m_8020_(i));
            }
            buf.m_130070_(group.getKey());
            buf.writeLong(RPGWarehouseMod.getAPI().countCurrency(player.m_20148_(), group.getKey()));
            buf.writeLong(inventory);
            buf.m_130070_(group.getValue().denominations.isEmpty() ? "" : group.getValue().denominations.get(0).item);
        }
        NetworkManager.sendToPlayer(player, CURRENCY_BALANCES, buf);
    }

    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.s2c(), CONFIG_SYNC, (buf, context) -> {
            int columns = buf.readInt();
            int rows = buf.readInt();
            int maxListings = buf.readInt();
            context.queue(() -> {
                ModConfig config = ModConfig.get();
                config.columns = columns;
                config.rows = rows;
                config.maxMarketplaceListingsPerShop = maxListings;
            });
        });
        NetworkManager.registerReceiver(NetworkManager.s2c(), SYNC_THEME, (buf, context) -> {
            String themeName = buf.m_130277_();
            context.queue(() -> WarehouseTheme.activeTheme = WarehouseTheme.byName(themeName));
        });
        NetworkManager.registerReceiver(NetworkManager.s2c(), CURRENCY_BALANCES, (buf, context) -> {
            Map<String, ClientCurrencyCache.Entry> balances = new LinkedHashMap<>();
            int count = buf.readInt();
            for (int i = 0; i < count; i++) {
                String group = buf.m_130277_();
                long warehouse = buf.readLong();
                long inventory = buf.readLong();
                balances.put(group, new ClientCurrencyCache.Entry(warehouse, inventory, buf.m_130277_()));
            }
            context.queue(() -> ClientCurrencyCache.setBalances(balances));
        });
    }
}

// Stand-in for the warehouse mod's main class: the entry points this mod and the host reach it through.
package com.rpgwarehouse.storage;

import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.api.WarehouseAPIImpl;
import com.rpgwarehouse.storage.network.ModPackets;
import net.minecraft.server.MinecraftServer;

public final class RPGWarehouseMod {
    // The running server, set by the host on server start, so that a player can be found by UUID.
    public static MinecraftServer server;

    private static final IWarehouseAPI API = new WarehouseAPIImpl();

    private RPGWarehouseMod() {
    }

    public static IWarehouseAPI getAPI() {
        return API;
    }

    // The host calls this where the game would load the warehouse mod's client side.
    public static void initClient() {
        ModPackets.registerClient();
    }
}

/*
 * Sets up the common side of the marketplace. init first runs registry and packet setup, then adds
 * the commands each time the command registration event fires, and registers an integer game rule
 * with a default of 24. The marketplace database is opened from a path in the server's world
 * storage when the server starts, and closed when it stops, so it exists only between those two
 * lifecycle events.
 */
package com.telverel;

import com.telverel.command.MarketplaceCommands;
import com.telverel.db.MarketplaceDBManager;
import com.telverel.network.MarketplacePackets;
import com.telverel.registry.MarketplaceRegistry;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.LevelResource;

public class TelveRelMod {

    public static final String MOD_ID = "telverel";
    /**
     * Stays null until init assigns it, so nothing may read it before init has run.
     */
    public static GameRules.Key<GameRules.IntegerValue> RPG_MARKETPLACE_MAX_SHOPS;

    public static void init() {
        MarketplaceRegistry.init();
        MarketplacePackets.register();

        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, selection) -> {
            MarketplaceCommands.register(dispatcher);
        });

        RPG_MARKETPLACE_MAX_SHOPS = GameRules.m_46189_("telveRelMaxShops", GameRules.Category.MISC, GameRules.IntegerValue.m_46312_(24));
        LifecycleEvent.SERVER_STARTING.register(server -> {
            MarketplaceDBManager.init(server.m_129843_(LevelResource.f_78182_));
        });

        LifecycleEvent.SERVER_STOPPING.register(server -> {
            MarketplaceDBManager.close();
        });

        System.out.println("[RPG Marketplace] Common Mod initialized.");
    }
}

/*
 * Registers the operator-only /rpg_marketplace admin commands and implements each one over the
 * shop database and the warehouse API. register builds the command tree with every subcommand
 * behind permission level 2 and routes each to a handler; audit-log defaults to page 1 when no
 * page is given. The handlers that take a target resolve it to game profiles and act on the first
 * profile only. They return 0 after reporting a failure and 1 on success. Exceptions from argument
 * parsing, the database or world access are caught in those handlers and shown with their message.
 * Closing and teleporting also write audit entries under the acting admin's name.
 */
package com.telverel.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.telverel.db.MarketplaceDBManager;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

public class MarketplaceCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("rpg_marketplace")
            .then(Commands.m_82127_("admin")
                .requires(src -> src.m_6761_(2)) // Level 2 operator permission
                
                // /rpg_marketplace admin list-shops [player]
                .then(Commands.m_82127_("list-shops")
                    .executes(MarketplaceCommands::adminListAllShops)
                    .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                        .executes(MarketplaceCommands::adminListPlayerShops)
                    )
                )
                
                // /rpg_marketplace admin close-shop <player>
                .then(Commands.m_82127_("close-shop")
                    .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                        .executes(MarketplaceCommands::adminClosePlayerShops)
                    )
                )
                
                // /rpg_marketplace admin teleport-to-shop <player>
                .then(Commands.m_82127_("teleport-to-shop")
                    .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                        .executes(MarketplaceCommands::adminTeleportToPlayerShop)
                    )
                )
                
                // /rpg_marketplace admin audit-log <player> [page]
                .then(Commands.m_82127_("audit-log")
                    .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                        .executes(ctx -> adminAuditLog(ctx, 1))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                            .executes(ctx -> adminAuditLog(ctx, IntegerArgumentType.getInteger(ctx, "page")))
                        )
                    )
                )
            )
        );
    }

    /**
     * Lists every registered shop across all worlds, printing the owner's UUID because no profile
     * lookup happens here; an empty result still returns 1. Unlike the other handlers it has no
     * try block, so an exception from getAllShops propagates out of the command.
     */
    private static int adminListAllShops(CommandContext<CommandSourceStack> context) {
        List<MarketplaceDBManager.ShopRecord> shops = MarketplaceDBManager.getAllShops();
        if (shops.isEmpty()) {
            context.getSource().m_288197_(() -> Component.m_237115_("telverel.msg.no_active_shops"), false);
            return 1;
        }
        
        context.getSource().m_288197_(() -> Component.m_237115_("telverel.msg.active_shops_header"), false);
        for (MarketplaceDBManager.ShopRecord r : shops) {
            context.getSource().m_288197_(() -> Component.m_237113_(String.format("- Placer: %s | World: %s | Pos: %d, %d, %d", r.ownerUuid.toString(), r.worldId, r.x, r.y, r.z)), false);
        }
        return 1;
    }

    private static int adminListPlayerShops(CommandContext<CommandSourceStack> context) {
        try {
            // A target that matches several profiles still only uses the first one returned.
            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("telverel.msg.player_not_found"));
                return 0;
            }
            GameProfile profile = profiles.iterator().next();
            UUID uuid = profile.getId();
            
            List<MarketplaceDBManager.ShopCoords> shops = MarketplaceDBManager.getPlayerShops(uuid);
            // Having no shops is normal feedback with result 1 here, whereas close-shop and
            // teleport-to-shop treat the same case as an error returning 0.
            if (shops.isEmpty()) {
                context.getSource().m_288197_(() -> Component.m_237110_("telverel.msg.player_no_active_shops", profile.getName()), false);
                return 1;
            }
            
            context.getSource().m_288197_(() -> Component.m_237110_("telverel.msg.player_shops_header", profile.getName()), false);
            for (MarketplaceDBManager.ShopCoords c : shops) {
                context.getSource().m_288197_(() -> Component.m_237113_(String.format("- Pos: %d, %d, %d | World: %s", c.x, c.y, c.z, c.worldId)), false);
            }
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("telverel.msg.list_shops_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Closes every shop the target owns in a fixed order. It first unlocks the warehouse slots
     * held by shop listings, then deregisters, removes and audits each shop. Finally it reports
     * the count to the issuer and notifies the target if online.
     */
    private static int adminClosePlayerShops(CommandContext<CommandSourceStack> context) {
        try {
            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("telverel.msg.player_not_found"));
                return 0;
            }
            GameProfile profile = profiles.iterator().next();
            UUID targetUuid = profile.getId();
            String targetName = profile.getName();
            
            List<MarketplaceDBManager.ShopCoords> shops = MarketplaceDBManager.getPlayerShops(targetUuid);
            if (shops.isEmpty()) {
                context.getSource().m_81352_(Component.m_237110_("telverel.msg.player_no_shops_close", targetName));
                return 0;
            }
            
            // Audit entries name the issuing entity and fall back to "Server" when the source has
            // no entity.
            String adminName = context.getSource().m_81373_() != null ? context.getSource().m_81373_().m_6302_() : "Server";
            
            // Unlock all warehouse slots locked for the player's shop listings
            IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
            // Keys are parsed as "tab:slot", so "2:17" unlocks tab 2, slot 17, and only locks
            // whose reason starts with "Shop Listing" are released. A key that doesn't parse
            // throws into the outer catch; slots already unlocked stay unlocked, but no shop has
            // been deregistered yet at that point.
            whApi.getLockedSlots(targetUuid).forEach((key, lockReason) -> {
                if (lockReason != null && lockReason.startsWith("Shop Listing")) {
                    String[] parts = key.split(":");
                    int tab = Integer.parseInt(parts[0]);
                    int slot = Integer.parseInt(parts[1]);
                    whApi.unlockSlot(targetUuid, tab, slot);
                }
            });
            
            int closedCount = 0;
            for (MarketplaceDBManager.ShopCoords c : shops) {
                // Remove from DB
                MarketplaceDBManager.deregisterShop(c.worldId, c.x, c.y, c.z);
                
                // Replace the block with air if the chunk is loaded
                ServerLevel level = context.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(c.worldId)));
                if (level != null) {
                    BlockPos pos = new BlockPos(c.x, c.y, c.z);
                    // Only a loaded position is changed, so a shop in an unloaded chunk leaves the
                    // database but keeps its block in the world.
                    if (level.m_46749_(pos)) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
                
                MarketplaceDBManager.logAudit(adminName, "Closed shop of " + targetName + " at " + c.worldId + " (" + c.x + "," + c.y + "," + c.z + ")");
                closedCount++;
            }
            
            // The lambda needs an effectively final value, and closedCount was reassigned in the
            // loop.
            int finalClosedCount = closedCount;
            context.getSource().m_288197_(() -> Component.m_237110_("telverel.msg.close_shops_success", finalClosedCount, targetName), true);
            
            // Notify the target player if online
            ServerPlayer onlinePlayer = context.getSource().m_81377_().m_6846_().m_11259_(targetUuid);
            if (onlinePlayer != null) {
                onlinePlayer.m_213846_(Component.m_237115_("telverel.msg.admin_closed_shops"));
            }
            
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("telverel.msg.close_shops_error", e.getMessage()));
            return 0;
        }
    }

    private static int adminTeleportToPlayerShop(CommandContext<CommandSourceStack> context) {
        try {
            // Resolving the issuer as a player first means a non-player source fails at once and
            // lands in the catch with the teleport error.
            ServerPlayer admin = context.getSource().m_81375_(); // Command issuer must be a player
            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("telverel.msg.player_not_found"));
                return 0;
            }
            
            GameProfile profile = profiles.iterator().next();
            UUID targetUuid = profile.getId();
            
            List<MarketplaceDBManager.ShopCoords> shops = MarketplaceDBManager.getPlayerShops(targetUuid);
            if (shops.isEmpty()) {
                context.getSource().m_81352_(Component.m_237110_("telverel.msg.player_no_shops_teleport", profile.getName()));
                return 0;
            }
            
            MarketplaceDBManager.ShopCoords c = shops.get(0); // Teleport to the first one
            ServerLevel level = context.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(c.worldId)));
            if (level != null) {
                // The admin arrives centered on the block and one up: a shop at (10, 64, -3) puts
                // them at (10.5, 65.0, -2.5).
                admin.m_8999_(level, c.x + 0.5, c.y + 1.0, c.z + 0.5, admin.m_146908_(), admin.m_146909_());
                context.getSource().m_288197_(() -> Component.m_237110_("telverel.msg.teleport_success", profile.getName(), c.x, c.y, c.z), true);
                String adminName = admin.m_6302_();
                // The audit entry is written only after a teleport actually happened.
                MarketplaceDBManager.logAudit(adminName, "Teleported to shop of " + profile.getName() + " at " + c.x + "," + c.y + "," + c.z);
                return 1;
            } else {
                context.getSource().m_81352_(Component.m_237115_("telverel.msg.dimension_not_loaded"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("telverel.msg.teleport_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Shows one page of audit entries, 10 per page, looked up by the target's profile name rather
     * than by UUID.
     */
    private static int adminAuditLog(CommandContext<CommandSourceStack> context, int page) {
        try {
            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("telverel.msg.player_not_found"));
                return 0;
            }
            GameProfile profile = profiles.iterator().next();
            String playerName = profile.getName();
            
            List<String> logs = MarketplaceDBManager.getPlayerAuditLogs(playerName, page, 10);
            if (logs.isEmpty()) {
                // An empty page, including one past the last, is reported with result 1 instead of
                // as an error.
                context.getSource().m_288197_(() -> Component.m_237110_("telverel.msg.audit_no_logs", playerName, page), false);
                return 1;
            }
            
            context.getSource().m_288197_(() -> Component.m_237110_("telverel.msg.audit_header", playerName, page), false);
            for (String log : logs) {
                context.getSource().m_288197_(() -> Component.m_237113_(log), false);
            }
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("telverel.msg.error", e.getMessage()));
            return 0;
        }
    }
}

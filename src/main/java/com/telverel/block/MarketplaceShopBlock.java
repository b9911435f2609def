/*
 * Shop block whose server-side behaviour depends on the marketplace database entry for its world
 * and position. Using the block opens the shop menu from its block entity. If the database has no
 * entry, the block turns into obsidian instead. On registered shops, mining progress is zero for
 * everyone except the owner and level-2 operators. Removing the block unlocks the warehouse slots
 * behind its active listings, deregisters the shop and tells the owner.
 */
package com.telverel.block;

import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.db.MarketplaceDBManager;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;

import dev.architectury.registry.menu.MenuRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class MarketplaceShopBlock extends BaseEntityBlock {

    public MarketplaceShopBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MarketplaceShopBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server checks the database and opens menus; the client just falls through to
        // the sided result.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            String worldId = level.m_46472_().m_135782_().toString();
            // A shop block at a position the database no longer knows is turned back into obsidian and the
            // player is told it was closed.
            if (!MarketplaceDBManager.isShopRegistered(worldId, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
                // Replacing it with a different block also runs m_6810_ below, so active listings
                // release their warehouse slots and the position is deregistered there too.
                level.m_7731_(pos, Blocks.f_50080_.m_49966_(), 3);
                serverPlayer.m_213846_(Component.m_237115_("telverel.message.shop_closed_admin"));
                return InteractionResult.FAIL;
            }
            if (level.m_7702_(pos) instanceof MarketplaceShopBlockEntity be) {
                MenuRegistry.openExtendedMenu(serverPlayer, be);
            }
        }
        // Reached on the client, after opening the menu, or when the position holds no shop block
        // entity.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The client cannot query the database, so it checks only ownership against the synced
        // block entity. A null owner UUID never matches, which leaves only operators able to mine.
        if (player.m_9236_().f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            // Permission level 2 or higher counts as an operator here.
            if (be instanceof MarketplaceShopBlockEntity shopBe && (player.m_20148_().equals(shopBe.getOwnerUuid()) || player.m_20310_(2))) {
                return super.m_5880_(state, player, level, pos);
            }
            return 0.0f;
        }
        
        String worldId = player.m_9236_().m_46472_().m_135782_().toString();
        // A shop the database does not know breaks at normal speed for anyone.
        if (!MarketplaceDBManager.isShopRegistered(worldId, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
            return super.m_5880_(state, player, level, pos);
        }
        
        // Registered shops can only be broken by their owner or an operator
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof MarketplaceShopBlockEntity shopBe && (player.m_20148_().equals(shopBe.getOwnerUuid()) || player.m_20310_(2))) {
            return super.m_5880_(state, player, level, pos);
        }
        // Returning 0 means mining makes no progress at all.
        return 0.0f;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to a different block counts as removal. State changes on the same block
        // keep the shop and also skip the super call.
        if (state.m_60734_() != newState.m_60734_()) {
            if (!level.f_46443_) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof MarketplaceShopBlockEntity shopBe) {
                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    // Walks all 64 listing slots and unlocks the owner's warehouse tab and slot
                    // behind each active one before the shop is deregistered.
                    for (int i = 0; i < 64; i++) {
                        if (shopBe.isSlotActive(i)) {
                            int tab = shopBe.getSlotTab(i);
                            int slot = shopBe.getSlotIndex(i);
                            whApi.unlockSlot(shopBe.getOwnerUuid(), tab, slot);
                        }
                    }
                    MarketplaceDBManager.deregisterShop(level.m_46472_().m_135782_().toString(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                    // The owner is messaged only while online; the lookup yields null otherwise.
                    ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(shopBe.getOwnerUuid());
                    if (owner != null) {
                        owner.m_213846_(Component.m_237110_("telverel.message.shop_broken", shopBe.getShopName(), pos.m_123344_()));
                    }
                }
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }
}

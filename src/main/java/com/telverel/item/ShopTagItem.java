/*
 * Handles using this item on a block, doing its work only when level.f_46443_ is false. Clicking a
 * Blocks.f_50080_ block checks the player's shop count against a cap taken from a game rule. If
 * there is room, it swaps in the shop block, writes the owner and shop name into the shop's block
 * entity, records the dimension and coordinates through MarketplaceDBManager, and plays a sound.
 * Clicking an existing shop block lets only its owner flip the browse flag. Any other block
 * passes.
 */
package com.telverel.item;

import com.telverel.TelveRelMod;
import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.db.MarketplaceDBManager;
import com.telverel.registry.MarketplaceRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ShopTagItem extends Item {

    public ShopTagItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, whatever its contents.
        return true;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Returns before any block, entity or database change, so those steps run only when this
        // flag is false.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        Player player = context.m_43723_();
        // A null player fails, because both the cap check and the ownership check need a UUID.
        if (player == null) {
            return InteractionResult.FAIL;
        }

        BlockPos clickedPos = context.m_8083_();
        BlockState clickedState = level.m_8055_(clickedPos);

        // Case 1: Turning the clicked block into a new shop
        if (clickedState.m_60713_(Blocks.f_50080_)) {
            // The Math.max keeps the cap at least 1, so a game rule of 0 or below still allows one
            // shop.
            int maxShops = Math.max(1, level.m_46469_().m_46215_(TelveRelMod.RPG_MARKETPLACE_MAX_SHOPS));
            int currentShops = MarketplaceDBManager.countActiveShops(player.m_20148_());
            // With a cap of 3, a count of 3 is refused, while a count of 2 lets this become the
            // third shop.
            if (currentShops >= maxShops) {
                player.m_213846_(Component.m_237110_("telverel.msg.shop_limit", currentShops, maxShops));
                return InteractionResult.FAIL;
            }

            ItemStack stack = context.m_43722_();
            // When m_41788_ is false, the name becomes the player's m_7755_ text plus "'s Shop".
            String shopName = stack.m_41788_() 
                ? stack.m_41786_().getString() 
                : player.m_7755_().getString() + "'s Shop";

            // Place shop block
            level.m_7731_(clickedPos, MarketplaceRegistry.SHOP_BLOCK.get().m_49966_(), 3);
            
            // Setup block entity
            if (level.m_7702_(clickedPos) instanceof MarketplaceShopBlockEntity be) {
                // Owner fields are set only when the placed block's entity is a
                // MarketplaceShopBlockEntity.
                be.setOwnerUuid(player.m_20148_());
                be.setOwnerName(player.m_6302_());
                be.setShopName(shopName);
                be.m_6596_(); // Mark for saving
                // Passes the state from before placement as the old state and the re-read state as
                // the new one.
                level.m_7260_(clickedPos, clickedState, level.m_8055_(clickedPos), 3);
            }

            // Register in DB
            MarketplaceDBManager.registerShop(
                player.m_20148_(), 
                level.m_46472_().m_135782_().toString(), 
                clickedPos.m_123341_(), 
                clickedPos.m_123342_(), 
                clickedPos.m_123343_()
            );

            level.m_5594_(null, clickedPos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.0f, 1.0f);
            return InteractionResult.SUCCESS;
        }

        // Case 2: Toggling modes on an existing shop
        else if (clickedState.m_60713_(MarketplaceRegistry.SHOP_BLOCK.get())) {
            if (level.m_7702_(clickedPos) instanceof MarketplaceShopBlockEntity be) {
                // A null stored owner never equals the player's UUID, so nobody can toggle such a
                // shop.
                if (!player.m_20148_().equals(be.getOwnerUuid())) {
                    player.m_213846_(Component.m_237115_("telverel.msg.only_owner_manage"));
                    return InteractionResult.FAIL;
                }

                // The chat message is chosen from the new value: true sends the browse message,
                // false the bundle one.
                boolean newMode = !be.isBrowseMode();
                be.setBrowseMode(newMode);

                if (newMode) {
                    player.m_213846_(Component.m_237115_("telverel.msg.mode_browse"));
                } else {
                    player.m_213846_(Component.m_237115_("telverel.msg.mode_bundle"));
                }

                level.m_5594_(null, clickedPos, SoundEvents.f_11871_, SoundSource.BLOCKS, 1.0f, 1.0f);
                return InteractionResult.SUCCESS;
            }
        }

        // Reached for other blocks, and for a shop block whose entity is not a
        // MarketplaceShopBlockEntity.
        return InteractionResult.PASS;
    }
}

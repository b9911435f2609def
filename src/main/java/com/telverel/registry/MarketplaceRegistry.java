/*
 * Declares the mod's shop content (a block, its block item, a tag item, a block entity type and a
 * menu type) as lazy suppliers held in four deferred registers keyed by the mod id. Nothing is
 * created when the class loads; each lambda runs only after init has submitted its register. The
 * item and block entity suppliers read SHOP_BLOCK inside their lambdas, so they depend on the
 * block entry being available by the time they are built.
 */
package com.telverel.registry;

import com.telverel.TelveRelMod;
import com.telverel.block.MarketplaceShopBlock;
import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.inventory.MarketplaceShopMenu;
import com.telverel.item.ShopTagItem;

import dev.architectury.registry.menu.MenuRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public class MarketplaceRegistry {

    /**
     * Each register gathers entries under the mod id and adds them to the game registry only when
     * init calls register() on it.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(TelveRelMod.MOD_ID, Registries.f_256747_);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(TelveRelMod.MOD_ID, Registries.f_256913_);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(TelveRelMod.MOD_ID, Registries.f_256922_);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(TelveRelMod.MOD_ID, Registries.f_256798_);

    public static final RegistrySupplier<Block> SHOP_BLOCK = BLOCKS.register(
            "shop",
            () -> new MarketplaceShopBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(50.0F, 1200.0F)
                    .m_60955_())
    );

    /**
     * Uses the same "shop" id as the block but lives in the item registry, so the two do not
     * clash; SHOP_BLOCK.get() runs only when the item is built.
     */
    public static final RegistrySupplier<Item> SHOP_BLOCK_ITEM = ITEMS.register(
            "shop",
            () -> new BlockItem(SHOP_BLOCK.get(), new Item.Properties())
    );

    public static final RegistrySupplier<Item> SHOP_TAG_ITEM = ITEMS.register(
            "shop_tag",
            () -> new ShopTagItem(new Item.Properties().m_41487_(1))
    );

    /**
     * The type creates MarketplaceShopBlockEntity instances, and the shop block is the only block
     * passed to the builder.
     */
    public static final RegistrySupplier<BlockEntityType<MarketplaceShopBlockEntity>> SHOP_BLOCK_ENTITY = BLOCK_ENTITIES.register(
            "shop",
            () -> BlockEntityType.Builder.m_155273_(MarketplaceShopBlockEntity::new, SHOP_BLOCK.get()).m_58966_(null)
    );

    /**
     * ofExtended makes the client build the menu from the container id, the player inventory and a
     * buffer of extra data sent when the menu opens.
     */
    public static final RegistrySupplier<MenuType<MarketplaceShopMenu>> SHOP_MENU = MENUS.register(
            "shop_menu",
            () -> MenuRegistry.ofExtended((containerId, inventory, buf) -> new MarketplaceShopMenu(containerId, inventory, buf))
    );

    /**
     * Call during mod initialisation; until then the suppliers above have no registered values to
     * return.
     */
    public static void init() {
        BLOCKS.register();
        ITEMS.register();
        BLOCK_ENTITIES.register();
        MENUS.register();
    }
}

// Stand-in for the game's BuiltInRegistries: the block, item, block entity type and menu registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = new Registry<>(new ResourceLocation("air"));
    public static final Registry<Block> BLOCK = new Registry<>(new ResourceLocation("air"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(null);
    public static final Registry<MenuType<?>> MENU = new Registry<>(null);

    /**
     * Registers the game's own blocks and items; the host calls it before anything else runs.
     */
    public static void bootstrap() {
        Blocks.f_50016_.m_49966_();
        Items.f_41852_.toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) switch (key.m_135782_().getPath()) {
            case "block" -> BLOCK;
            case "item" -> f_257033_;
            case "block_entity_type" -> BLOCK_ENTITY_TYPE;
            case "menu" -> MENU;
            // Only these four paths are known here, whatever the key's namespace; the game's root
            // registry holds many more.
            default -> throw new IllegalArgumentException("No built-in registry " + key);
        };
    }
}

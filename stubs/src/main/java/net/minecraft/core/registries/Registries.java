// Stand-in for the game's Registries: the keys that name each registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class Registries {
    public static final ResourceKey<Registry<Block>> f_256747_ = ResourceKey.createRegistryKey(new ResourceLocation("block"));
    public static final ResourceKey<Registry<Item>> f_256913_ = ResourceKey.createRegistryKey(new ResourceLocation("item"));
    public static final ResourceKey<Registry<BlockEntityType<?>>> f_256922_ = ResourceKey.createRegistryKey(new ResourceLocation("block_entity_type"));
    public static final ResourceKey<Registry<MenuType<?>>> f_256798_ = ResourceKey.createRegistryKey(new ResourceLocation("menu"));
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.createRegistryKey(new ResourceLocation("dimension"));
}

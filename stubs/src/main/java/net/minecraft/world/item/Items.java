// Stand-in for the game's Items: a few of the game's items, registered under "minecraft".
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item f_41852_ = register("air", new BlockItem(Blocks.f_50016_, new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item OBSIDIAN = register("obsidian", new BlockItem(Blocks.f_50080_, new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item EMERALD_BLOCK = register("emerald_block", new BlockItem(Blocks.EMERALD_BLOCK, new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_BLOCK = register("gold_block", new BlockItem(Blocks.GOLD_BLOCK, new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item APPLE = register("apple", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(new Item.Properties().m_41487_(1)));

    /**
     * The game also links each BlockItem to its block here, so the block maps back to its item;
     * this stub only registers the id.
     */
    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), item);
    }
}

// Stand-in for the game's Blocks: a few of the game's blocks, registered under "minecraft".
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block f_50016_ = register("air", 0.0f);
    public static final Block STONE = register("stone", 1.5f);
    public static final Block f_50080_ = register("obsidian", 50.0f);
    public static final Block EMERALD_BLOCK = register("emerald_block", 5.0f);
    public static final Block GOLD_BLOCK = register("gold_block", 3.0f);

    private static Block register(String id, float destroyTime) {
        // Explosion resistance equals destroy time here, while the game gives the four solid
        // blocks higher resistances.
        return BuiltInRegistries.BLOCK.register(new ResourceLocation(id), new Block(BlockBehaviour.Properties.m_284310_().m_60913_(destroyTime, destroyTime)));
    }
}

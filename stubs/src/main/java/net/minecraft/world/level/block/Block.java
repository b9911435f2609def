// Stand-in for the game's Block: one block state per block here.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) {
        super(properties);
    }

    public BlockState m_49966_() { return defaultState; }

    @Override
    public String toString() {
        // Gives the bare registry id, unlike the game, which wraps it as Block{...}.
        return BuiltInRegistries.BLOCK.m_7981_(this).toString();
    }
}

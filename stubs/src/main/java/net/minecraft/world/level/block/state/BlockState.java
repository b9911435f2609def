// Stand-in for the game's BlockState: the state of a block (blocks here have a single state).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean m_60713_(Block other) { return block == other; }
    public Block m_60734_() { return block; }

    @Override
    public String toString() { return block.toString(); }
}

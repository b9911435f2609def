// Stand-in for the game's Level: block states and block entities by position, game rules and time. Setting a
// block whose block makes a block entity creates it; replacing a block runs the old block's onRemove.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected long gameTime;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = isClientSide;
        this.dimension = dimension;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void putBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (old == state) {
            return false;
        }
        if (state.m_60713_(Blocks.f_50016_)) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        // The game runs onRemove on every state change and also a placement hook for the new
        // state; here only a change of block runs onRemove.
        if (old.m_60734_() != state.m_60734_()) {
            old.m_60734_().m_6810_(old, this, pos, state, false);
        }
        if (state.m_60734_() instanceof BaseEntityBlock block && m_7702_(pos) == null) {
            BlockEntity blockEntity = block.m_142194_(pos, state);
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
        }
        blockChanged(pos, old, state, flags);
        return true;
    }

    /**
     * Lets the server pass a block change on to the clients.
     */
    protected abstract void blockChanged(BlockPos pos, BlockState old, BlockState state, int flags);

    public abstract void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    public abstract GameRules m_46469_();

    public abstract MinecraftServer m_7654_();

    public long m_46467_() { return gameTime; }

    public void tick() { gameTime++; }

    /**
     * There is no audio device here, so a sound plays silently.
     */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * The whole build height is kept in memory, so a position is loaded when it lies within it.
     */
    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= -64 && pos.m_123342_() < 320;
    }

    public Map<BlockPos, BlockState> getStates() { return states; }
}

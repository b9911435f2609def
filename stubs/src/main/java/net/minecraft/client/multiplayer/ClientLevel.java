// Stand-in for the game's ClientLevel: the client's copy of the world, fed by the server's block changes and
// block entity update packets.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final GameRules gameRules = new GameRules();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    /**
     * The client's own block entity loads the tag the server sent.
     */
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = m_7702_(packet.getPos());
        if (blockEntity != null) {
            blockEntity.m_142466_(packet.getTag());
        }
    }

    /**
     * The client passes block changes on to no one.
     */
    @Override
    protected void blockChanged(BlockPos pos, BlockState old, BlockState state, int flags) {
    }

    /**
     * On the client this only asks for a redraw, which the next frame does anyway.
     */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public GameRules m_46469_() { return gameRules; }

    @Override
    public MinecraftServer m_7654_() { return null; }
}

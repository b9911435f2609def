// Stand-in for the game's ServerLevel: the server's world; block changes and block entity updates reach the
// client's copy of it when a client is connected.
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    public ClientLevel clientLevel;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override
    protected void blockChanged(BlockPos pos, BlockState old, BlockState state, int flags) {
        if ((flags & 2) != 0 && clientLevel != null) {
            clientLevel.m_7731_(pos, state, flags);
            // Sent at once in this stub; the game queues changes and sends them with the chunk's
            // next broadcast.
            m_7260_(pos, old, state, flags);
        }
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = m_7702_(pos);
        if (clientLevel != null && blockEntity != null && blockEntity.m_58483_() instanceof ClientboundBlockEntityDataPacket packet) {
            clientLevel.handleBlockEntityData(packet);
        }
    }

    @Override
    public GameRules m_46469_() { return server.getGameRules(); }

    @Override
    public MinecraftServer m_7654_() { return server; }
}

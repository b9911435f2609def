// Stand-in for the game's LocalPlayer: the player whose client is on screen.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /**
     * Closes the screen and the client's menu, and tells the server, whose menu then runs removed.
     */
    @Override
    public void closeContainer() {
        MinecraftServer server = Minecraft.m_91087_().singleplayerServer;
        ServerPlayer serverPlayer = server == null ? null : server.m_6846_().m_11259_(uuid);
        if (serverPlayer != null) {
            serverPlayer.closeContainer();
        }
        if (f_36096_ != null) {
            f_36096_.m_6877_(this);
            // The game resets the open menu to the inventory menu, never null.
            f_36096_ = null;
        }
        Minecraft.m_91087_().setScreen(null);
    }
}

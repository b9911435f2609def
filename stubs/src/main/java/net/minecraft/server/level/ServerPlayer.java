// Stand-in for the game's ServerPlayer: a player on the server, with its menus, teleporting and command source.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile.getId(), profile.getName());
        this.server = server;
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    @Override
    public void closeContainer() {
        // The game tells the client and falls back to the player's inventory menu; this stub sends
        // nothing and leaves the menu null.
        if (f_36096_ != null) {
            f_36096_.m_6877_(this);
            f_36096_ = null;
        }
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, name, permissionLevel);
    }
}

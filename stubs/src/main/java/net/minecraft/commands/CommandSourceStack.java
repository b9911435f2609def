// Stand-in for the game's CommandSourceStack: who runs a command (a player or the console), with what permission
// level, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final String name;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Entity entity, String name, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public Entity m_81373_() { return entity; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer m_81377_() { return server; }

    private void tell(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else {
            server.console.accept("[" + name + "] " + message.getString());
        }
    }

    /**
     * Feedback goes to the source; when broadcast, every other operator online sees it too, marked with the
     * source's name.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        tell(text);
        // Game rules are not checked here, unlike the game, which skips this broadcast when the
        // sendCommandFeedback rule is off.
        if (broadcastToOps) {
            for (ServerPlayer op : server.m_6846_().getPlayers()) {
                if (op != entity && op.m_20310_(2)) {
                    op.m_213846_(Component.m_237113_("[" + name + ": " + text.getString() + "]"));
                }
            }
        }
    }

    public void m_81352_(Component message) {
        tell(message);
    }
}

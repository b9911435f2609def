// Stand-in for the game's integrated server: the world folder, the overworld, players, game rules, the names of
// players it has seen, and the command dispatcher.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final Map<String, GameProfile> profiles = new HashMap<>();
    private CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * Where messages to the server console go.
     */
    public Consumer<String> console = System.out::println;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public PlayerList m_6846_() { return playerList; }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public void setLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    public GameRules getGameRules() { return gameRules; }

    public CommandDispatcher<CommandSourceStack> getCommands() { return dispatcher; }

    /**
     * Each start builds the command tree anew, before the mods are asked to add theirs.
     */
    public void newCommands() { dispatcher = new CommandDispatcher<>(); }

    public GameProfile getProfile(String name) { return profiles.get(name.toLowerCase()); }

    /**
     * A player joins with the offline-mode UUID made from the name; operators get permission level 2.
     */
    public ServerPlayer join(String name, boolean op) {
        ServerPlayer existing = playerList.getPlayerByName(name);
        if (existing != null) {
            return existing;
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, name);
        profiles.put(name.toLowerCase(), profile);
        ServerPlayer player = new ServerPlayer(this, overworld(), profile);
        player.permissionLevel = op ? 2 : 0;
        playerList.add(player);
        return player;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4);
    }

    /**
     * Runs a command line without its slash; a syntax error goes back to the source as a failure.
     */
    public int performCommand(CommandSourceStack source, String command) {
        // Only syntax errors are caught here; the game also reports other exceptions to the
        // source.
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }
}

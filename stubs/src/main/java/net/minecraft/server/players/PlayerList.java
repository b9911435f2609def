// Stand-in for the game's PlayerList: the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public void add(ServerPlayer player) { players.add(player); }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.m_6302_().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}

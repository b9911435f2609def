// Stand-in for Architectury's NetworkManager: packets by id between the integrated server and the client on screen,
// inside the one process. Client to server arrives as the on-screen client's server player; server to client
// arrives only when the addressed player is the one on screen.
package dev.architectury.networking;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class NetworkManager {
    private static final Map<Side, Map<ResourceLocation, NetworkReceiver>> RECEIVERS = new EnumMap<>(Side.class);

    public enum Side {
        S2C, C2S
    }

    public static Side s2c() { return Side.S2C; }

    public static Side c2s() { return Side.C2S; }

    public static void registerReceiver(Side side, ResourceLocation id, NetworkReceiver receiver) {
        RECEIVERS.computeIfAbsent(side, s -> new HashMap<>()).put(id, receiver);
    }

    public static boolean hasReceiver(Side side, ResourceLocation id) {
        return RECEIVERS.getOrDefault(side, Map.of()).containsKey(id);
    }

    public static void sendToServer(ResourceLocation id, FriendlyByteBuf buf) {
        Minecraft mc = Minecraft.m_91087_();
        MinecraftServer server = mc.singleplayerServer;
        // Without an integrated server the packet is silently dropped, whereas Architectury sends
        // it to the connected remote server.
        if (mc.f_91074_ == null || server == null) {
            return;
        }
        ServerPlayer player = server.m_6846_().m_11259_(mc.f_91074_.m_20148_());
        if (player != null) {
            receiver(Side.C2S, id).receive(buf, new Context(player));
        }
    }

    public static void sendToPlayer(ServerPlayer player, ResourceLocation id, FriendlyByteBuf buf) {
        LocalPlayer client = Minecraft.m_91087_().f_91074_;
        if (client != null && client.m_20148_().equals(player.m_20148_())) {
            receiver(Side.S2C, id).receive(buf, new Context(client));
        }
    }

    private static NetworkReceiver receiver(Side side, ResourceLocation id) {
        NetworkReceiver receiver = RECEIVERS.getOrDefault(side, Map.of()).get(id);
        if (receiver == null) {
            throw new IllegalStateException("No " + side + " receiver for packet " + id);
        }
        return receiver;
    }

    public interface NetworkReceiver {
        void receive(FriendlyByteBuf buf, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }

    /**
     * Sender and receiver share the one thread, so a queued task runs at once.
     */
    private record Context(Player player) implements PacketContext {
        @Override
        public Player getPlayer() { return player; }

        @Override
        public void queue(Runnable task) { task.run(); }
    }
}

// Stand-in for the game and Forge: a console program that loads the mod as Forge would, runs client setup, starts
// an integrated server on a world folder and plays the game's part from one verb a line on standard input.
package gamehost;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.telverel.forge.TelveRelModForge;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class GameHost {
    private static boolean modsLoaded;

    private final PrintStream out;
    private final Path worldDir;
    private final Minecraft mc = Minecraft.m_91087_();
    private MinecraftServer server;
    private ClientLevel clientLevel;
    private Screen shownScreen;
    private int mouseX;
    private int mouseY;

    public GameHost(Path worldDir, PrintStream out) throws ReflectiveOperationException {
        this.worldDir = worldDir;
        this.out = out;
        loadMods();
        Player.chat = out::println;
        startServer();
    }

    public static void main(String[] args) throws Exception {
        GameHost host = new GameHost(Path.of(System.getProperty("host.world", "run/world")), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && host.run(line); line = in.readLine()) {
            // Each line has run with its tick.
        }
        host.stopServer();
    }

    /**
     * Mods load once a process, as in the game: the mod's class is constructed with its event bus, the companion
     * warehouse mod's client side starts, then client setup runs and its queued work runs after it.
     */
    private static synchronized void loadMods() throws ReflectiveOperationException {
        if (modsLoaded) {
            return;
        }
        BuiltInRegistries.bootstrap();
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.construct(TelveRelModForge.class);
        RPGWarehouseMod.initClient();
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        context.getModEventBus().post(setup);
        setup.runQueuedWork();
        modsLoaded = true;
    }

    private void startServer() {
        if (server == null) {
            server = new MinecraftServer(worldDir);
            server.console = out::println;
            clientLevel = new ClientLevel(Level.OVERWORLD);
            server.overworld().clientLevel = clientLevel;
            mc.level = clientLevel;
            mc.singleplayerServer = server;
            mc.f_91074_ = null;
            RPGWarehouseMod.server = server;
        }
        server.newCommands();
        CommandRegistrationEvent.EVENT.invoker().register(server.getCommands(), new CommandBuildContext(), Commands.CommandSelection.INTEGRATED);
        // Only SERVER_STARTING fires here, unlike the game with Architectury, which also fires
        // SERVER_BEFORE_START before it and SERVER_STARTED after it; stopServer likewise fires
        // SERVER_STOPPING with no SERVER_STOPPED.
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(server);
    }

    public void stopServer() {
        if (mc.f_91074_ != null) {
            mc.f_91074_.closeContainer();
        }
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(server);
    }

    /**
     * The world is saved and loaded again, as a restart does: each block entity goes through its tag.
     */
    private void restart() {
        // Unlike a real restart, nothing is written to disk and the same server object, joined
        // players and their inventories stay; only block entities are rebuilt from their saved
        // tags, and commands and the starting listeners run again.
        stopServer();
        for (Level level : List.of(server.overworld(), clientLevel)) {
            for (Map.Entry<BlockPos, BlockState> e : level.getStates().entrySet()) {
                BlockEntity old = level.m_7702_(e.getKey());
                if (old != null && e.getValue().m_60734_() instanceof BaseEntityBlock block) {
                    BlockEntity loaded = block.m_142194_(e.getKey(), e.getValue());
                    loaded.setLevel(level);
                    loaded.m_142466_(old.saveWithoutMetadata());
                    level.removeBlockEntity(e.getKey());
                    level.putBlockEntity(loaded);
                }
            }
        }
        startServer();
    }

    public MinecraftServer server() { return server; }

    public ClientLevel clientLevel() { return clientLevel; }

    /**
     * Runs one line and the tick after it; false once the line was quit.
     */
    public boolean run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        if (line.equals("quit")) {
            return false;
        }
        try {
            verb(line);
        } catch (Exception e) {
            out.println("* error: " + e);
        }
        tick();
        return true;
    }

    private void verb(String line) throws Exception {
        String[] w = line.split("\\s+");
        ServerLevel level = server.overworld();
        switch (w[0]) {
            case "join" -> {
                ServerPlayer p = server.join(w[1], w.length > 2 && w[2].equals("op"));
                out.println("* " + p.m_6302_() + " joined" + (p.m_20310_(2) ? " as operator" : ""));
                if (mc.f_91074_ == null) {
                    playAs(p);
                }
            }
            case "as" -> playAs(player(w[1]));
            case "give" -> {
                ServerPlayer p = player(w[1]);
                ItemStack stack = new ItemStack(item(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                if (w.length > 4) {
                    stack.setHoverName(line.split("\\s+", 5)[4]);
                }
                ItemStack given = stack.m_41777_();
                p.m_150109_().m_36054_(stack);
                // The player then holds what was given, where it landed in the hotbar.
                for (int i = 0; i < 9; i++) {
                    if (ItemStack.m_150942_(p.m_150109_().m_8020_(i), given)) {
                        p.m_150109_().selected = i;
                        break;
                    }
                }
                out.println("* gave " + given.m_41613_() + " " + given.m_41720_() + " to " + p.m_6302_());
            }
            case "deposit" -> {
                ServerPlayer p = player(w[1]);
                ItemStack stack = new ItemStack(item(w[2]), Integer.parseInt(w[3]));
                boolean fitted = RPGWarehouseMod.getAPI().depositItemToWarehouse(p, stack);
                out.println("* deposited " + w[3] + " " + w[2] + " in " + p.m_6302_() + "'s warehouse" + (fitted ? "" : ", not all of it fitted"));
            }
            case "tabs" -> DatabaseManager.setUnlockedTabs(player(w[1]).m_20148_(), Integer.parseInt(w[2]));
            case "gamerule" -> server.getGameRules().set(w[1], w[2]);
            case "setblock" -> level.m_7731_(pos(w, 1), block(w[4]).m_49966_(), 3);
            case "use" -> {
                ServerPlayer p = player(w[1]);
                Item held = p.getMainHandItem().m_41720_();
                held.m_6225_(new UseOnContext(p, InteractionHand.MAIN_HAND, new BlockHitResult(pos(w, 2))));
            }
            case "open" -> {
                ServerPlayer p = player(w[1]);
                BlockPos pos = pos(w, 2);
                BlockState state = level.m_8055_(pos);
                state.m_60734_().m_6227_(state, level, pos, p, InteractionHand.MAIN_HAND, new BlockHitResult(pos));
            }
            case "break" -> {
                ServerPlayer p = player(w[1]);
                BlockPos pos = pos(w, 2);
                BlockState state = level.m_8055_(pos);
                // Unlike the game's mining, the block turns to air at once with no mining time,
                // and any destroy progress above zero counts as breakable.
                if (state.m_60713_(Blocks.f_50016_) || state.m_60734_().m_5880_(state, p, level, pos) <= 0) {
                    out.println("* " + p.m_6302_() + " cannot break " + state + " at " + pos.m_123344_());
                } else {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    out.println("* " + p.m_6302_() + " broke " + state + " at " + pos.m_123344_());
                }
            }
            case "click" -> {
                Screen screen = screen();
                frame(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                Screen.shiftDown = w.length > 3 && w[3].equals("shift");
                try {
                    // Only a press is sent; unlike the game, no mouseReleased follows, and a shift
                    // click is always a left click because the button is 1 only for the word "1".
                    screen.m_6375_(mouseX, mouseY, w.length > 3 && w[3].equals("1") ? 1 : 0);
                } finally {
                    Screen.shiftDown = false;
                }
            }
            case "scroll" -> {
                Screen screen = screen();
                frame(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                screen.m_6050_(mouseX, mouseY, Double.parseDouble(w[3]));
            }
            case "type" -> {
                Screen screen = screen();
                for (char c : line.substring(5).toCharArray()) {
                    // As on a keyboard, a letter or digit key is pressed before its character is typed.
                    if (Character.isLetterOrDigit(c) && c < 128) {
                        // A letter's or digit's key code is its uppercase ASCII code, as with
                        // GLFW's keys; unlike a keyboard, no key is ever released, and other
                        // characters are typed with no key press.
                        screen.m_7933_(Character.toUpperCase(c), 0, 0);
                    }
                    screen.m_5534_(c, 0);
                }
            }
            case "key" -> screen().m_7933_(Integer.parseInt(w[1]), 0, 0);
            case "screenshot" -> {
                // The game draws frame after frame; the one before the picture settles what a frame changes.
                frame(mouseX, mouseY);
                GuiGraphics graphics = frame(mouseX, mouseY);
                File file = new File(w[1]);
                ImageIO.write(graphics.image(), "png", file);
                out.println("* saved " + file.getPath());
            }
            case "look" -> look(pos(w, 1));
            case "inv" -> {
                ServerPlayer p = player(w[1]);
                out.println("* inventory of " + p.m_6302_() + ":" + slots(p.m_150109_().m_6643_(), i -> p.m_150109_().m_8020_(i), null));
            }
            case "warehouse" -> {
                ServerPlayer p = player(w[1]);
                int tab = w.length > 2 ? Integer.parseInt(w[2]) : 0;
                var api = RPGWarehouseMod.getAPI();
                out.println("* warehouse of " + p.m_6302_() + ", tab " + tab + ":" + slots(54, i -> api.getItemInSlot(p.m_20148_(), tab, i),
                    i -> api.getLockedSlots(p.m_20148_()).get(tab + ":" + i)));
            }
            case "console" -> server.performCommand(server.createCommandSourceStack(), line.substring(line.indexOf('/') + 1));
            case "restart" -> restart();
            default -> {
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("unknown verb " + w[0]);
                }
                server.performCommand(player(client().m_6302_()).createCommandSourceStack(), line.substring(1));
            }
        }
    }

    private void playAs(ServerPlayer p) {
        if (mc.f_91074_ != null) {
            mc.f_91074_.closeContainer();
        }
        LocalPlayer local = new LocalPlayer(clientLevel, p.m_20148_(), p.m_6302_());
        local.permissionLevel = p.permissionLevel;
        mc.f_91074_ = local;
        out.println("* playing as " + p.m_6302_());
    }

    /**
     * Runs the renderer registered for the block entity's type, as the game does each frame, and prints each
     * thing it drew.
     */
    private void look(BlockPos pos) {
        BlockEntity blockEntity = clientLevel.m_7702_(pos);
        BlockEntityRendererProvider<BlockEntity> provider = blockEntity == null ? null : BlockEntityRenderers.get(blockEntity.getType());
        if (provider == null) {
            out.println("* nothing to render at " + pos.m_123344_());
            return;
        }
        List<String> drawn = new ArrayList<>();
        // Unlike the game, which keeps one renderer per type and passes the block's light and the
        // frame's partial tick, a fresh renderer draws here at partial tick 0 with full-bright
        // light 0xF000F0.
        provider.create(new BlockEntityRendererProvider.Context()).m_6922_(blockEntity, 0.0f, new com.mojang.blaze3d.vertex.PoseStack(), drawn::add, 0xF000F0, 0);
        out.println("* rendered " + drawn.size() + " thing(s) at " + pos.m_123344_());
        drawn.forEach(d -> out.println("*   " + d));
    }

    /**
     * Moves the mouse and draws a frame, which is how the screen learns which slot is under the mouse.
     */
    private GuiGraphics frame(int x, int y) {
        mouseX = x;
        mouseY = y;
        GuiGraphics graphics = GuiGraphics.create(mc.windowWidth, mc.windowHeight, 2);
        screen().m_88315_(graphics, x, y, 0.0f);
        return graphics;
    }

    /**
     * After each line the worlds tick, open menus send their changes, and the client's inventory follows the
     * server's; a screen that opened or closed is reported.
     */
    private void tick() {
        server.overworld().tick();
        clientLevel.tick();
        for (ServerPlayer p : server.m_6846_().getPlayers()) {
            if (p.f_36096_ != null) {
                p.f_36096_.m_38946_();
            }
        }
        LocalPlayer local = mc.f_91074_;
        ServerPlayer self = local == null ? null : server.m_6846_().m_11259_(local.m_20148_());
        if (self != null) {
            Inventory from = self.m_150109_();
            for (int i = 0; i < from.m_6643_(); i++) {
                // Unlike the game, which sends slots by packet when they change, every slot is
                // copied whole into the client's inventory after each line.
                local.m_150109_().m_6836_(i, from.m_8020_(i).m_41777_());
            }
            local.m_150109_().selected = from.selected;
        }
        if (mc.screen != shownScreen) {
            shownScreen = mc.screen;
            if (shownScreen instanceof AbstractContainerScreen<?> s) {
                out.println("* screen " + s.title.getString() + " opened: " + s.f_96543_ + "x" + s.f_96544_ + ", panel at left " + s.f_97735_ + " top " + s.f_97736_ + ", " + s.f_97726_ + "x" + s.f_97727_);
            } else if (shownScreen == null) {
                out.println("* screen closed");
            }
        }
    }

    private String slots(int size, java.util.function.IntFunction<ItemStack> items, java.util.function.IntFunction<String> locks) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < size; i++) {
            ItemStack stack = items.apply(i);
            String lock = locks == null ? null : locks.apply(i);
            if (!stack.m_41619_() || lock != null) {
                s.append(" [").append(i).append(": ").append(stack.m_41613_()).append(" ").append(stack.m_41720_());
                if (stack.m_41788_()) {
                    s.append(" \"").append(stack.m_41786_().getString()).append("\"");
                }
                s.append(lock == null ? "" : ", locked: " + lock).append("]");
            }
        }
        return s.length() == 0 ? " empty" : s.toString();
    }

    private Screen screen() {
        if (mc.screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return mc.screen;
    }

    private LocalPlayer client() {
        if (mc.f_91074_ == null) {
            throw new IllegalStateException("no player is on screen");
        }
        return mc.f_91074_;
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().getPlayerByName(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return p;
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
        if (item == Items.f_41852_) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        return item;
    }

    private static Block block(String id) {
        Block block = BuiltInRegistries.BLOCK.m_7745_(new ResourceLocation(id));
        if (block == Blocks.f_50016_ && !id.endsWith("air")) {
            throw new IllegalArgumentException("unknown block " + id);
        }
        return block;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}

package com.telverel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.inventory.MarketplaceShopMenu;
import com.telverel.network.MarketplacePackets;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

// The owner's screen, panel at left 111, top 68.
class OwnerScreenTest {
    /**
     * The shop helper builds every shop in this file here, and each packet sent through send
     * starts with this position.
     */
    private static final BlockPos SHOP = new BlockPos(0, 64, 0);
    /**
     * The glyph drawn on locked warehouse slots and on listed cards, written as a UTF-16 surrogate
     * pair.
     */
    private static final String PADLOCK = "\ud83d\udd12";

    @Test
    void warehouseTabsMoveAndSaveItems() {
        try (HostSession s = new HostSession()) {
            // "tabs osAda 6" gives the owner six warehouse tabs, while the strip shows four of
            // them at a time.
            s.run(shop("osAda", "tabs osAda 6", "deposit osAda minecraft:diamond 5", "deposit osAda minecraft:emerald 12",
                "give osAda minecraft:gold_ingot 3", "open osAda 0 64 0"));
            UUID ada = uuid(s, "osAda");
            assertTrue(drawn(0, 0).containsAll(List.of("Tab 1", "Tab 2", "Tab 3", "Tab 4")));
            // Emeralds move from slot 1 to 2 by click, diamonds to the inventory by shift-click.
            s.run("click 145 94", "click 163 94", "click 127 94 shift");
            assertEquals(12, DatabaseManager.getItemInSlot(ada, 0, 2).m_41613_());
            assertEquals(5, player(s, "osAda").m_150109_().m_8020_(8).m_41613_());
            // Tab 2 comes back active in the snapshot; gold shift-clicked in is saved there.
            s.run("click 184 60", "click 145 274 shift");
            // activeTab counts from 0, so 1 means Tab 2.
            assertEquals(1, menu().activeTab);
            // The gold is saved to tab index 1, slot 0, the first slot of Tab 2.
            assertEquals(3, DatabaseManager.getItemInSlot(ada, 1, 0).m_41613_());
            s.run("click 148 60");
            // Back on Tab 1, the emerald move made earlier was saved and reloads into slot 2.
            assertEquals(12, menu().warehouseContainer.m_8020_(2).m_41613_());
            // The arrows scroll the strip of four tabs as far as tab 6.
            s.run("click 277 60", "click 277 60", "click 277 60");
            List<String> strip = drawn(0, 0);
            assertTrue(strip.containsAll(List.of("Tab 3", "Tab 6")) && !strip.contains("Tab 2"));
        }
    }

    @Test
    void lockedSlotAndCurrencyTab() {
        try (HostSession s = new HostSession()) {
            s.run(shop("osBea", "deposit osBea minecraft:diamond 5", "deposit osBea minecraft:emerald 12", "give osBea minecraft:emerald 3"));
            UUID bea = uuid(s, "osBea");
            // The lock is written to the database before the screen opens, so the screen picks it
            // up as it opens.
            DatabaseManager.lockSlot(bea, 0, 0, "Shop Listing 1");
            // A plain click and a shift-click on locked slot 0 both do nothing: the stack stays in
            // the warehouse, nothing is carried, and inventory slot 8 stays empty.
            s.run("open osBea 0 64 0", "click 127 94", "click 127 94 shift");
            assertEquals(5, DatabaseManager.getItemInSlot(bea, 0, 0).m_41613_());
            assertTrue(menu().getCarried().m_41619_() && player(s, "osBea").m_150109_().m_8020_(8).m_41619_());
            assertTrue(drawn(0, 0).contains(PADLOCK));
            // The side tab shows each group's total; its tooltip the warehouse, inventory and total.
            assertTrue(drawn(60, 95).containsAll(List.of("EMERALD", "15", "GOLD", "Currency: EMERALD", "Warehouse: 12",
                "Inventory: 3", "Total: 15")));
        }
    }

    @Test
    void listWarehouseItem() {
        try (HostSession s = new HostSession()) {
            s.run(shop("osCal", "deposit osCal minecraft:diamond 5", "open osCal 0 64 0"));
            // Select, List Item, focus, type (no letters), pick gold, Next, Confirm.
            String out = s.run("click 127 94 1", "click 352 133", "click 320 186", "type 2x0", "click 380 186",
                "click 380 212", "click 270 215");
            // A resized window builds the screen's widgets again; the confirm step keeps its price.
            Minecraft mc = Minecraft.m_91087_();
            // Calling init again at the same 640x360 size rebuilds the widgets, and the confirm
            // step must survive that.
            mc.screen.init(mc, 640, 360);
            assertTrue(drawn(0, 0).contains("Price: 20 gold"));
            out += s.run("click 270 215");
            assertTrue(out.contains("[osCal] Listed Diamond for 20 gold."), out);
            UUID cal = uuid(s, "osCal");
            // Shop slot 0 locks its warehouse slot as "Shop Listing 1", so listings are numbered
            // from 1.
            assertEquals("Shop Listing 1", DatabaseManager.getLockedSlots(cal).get("0:0"));
            assertTrue(shop(s).isSlotActive(0));
            assertTrue(drawn(0, 0).containsAll(List.of("Diamond", "20 gold", "Qty: 5", "Unlist", PADLOCK)));
            // A new listing on the same card frees the stack it replaces.
            s.run("deposit osCal minecraft:gold_ingot 3");
            // The gold deposit lands in warehouse slot 1, next to the listed diamonds, and the new
            // listing for shop slot 0 points at it.
            assertTrue(send(0, 0, 1, 7, false).contains("[osCal] Listed Gold Ingot for 7 emerald."));
            // Only slot 1's lock remains; slot 0's lock was released when its listing was
            // replaced.
            assertEquals(Map.of("0:1", "Shop Listing 1"), DatabaseManager.getLockedSlots(cal));
        }
    }

    @Test
    void priceOverlayCancelEscapeAndTyping() {
        try (HostSession s = new HostSession()) {
            s.run(shop("osDon"));
            // Unfocused, the box takes nothing, and Next does not pass the empty price.
            String out = s.run("deposit osDon minecraft:diamond 5", "open osDon 0 64 0", "click 127 94 1", "click 352 133",
                "type 7", "click 270 215");
            assertTrue(drawn(0, 0).contains("Set Listing Price"));
            // Focused, it keeps nine digits.
            out += s.run("click 320 186", "type 1234567890123", "click 270 215");
            assertTrue(drawn(0, 0).containsAll(List.of("Confirm Listing", "Price: 123456789 emerald")));
            // Escape, and Cancel, close the overlay only, and send nothing.
            out += s.run("key 256");
            assertFalse(drawn(0, 0).contains("Confirm Listing"));
            assertNotNull(Minecraft.m_91087_().screen);
            // List Item again, then Cancel at 360, 215, which closes the price overlay.
            out += s.run("click 352 133", "click 360 215");
            assertFalse(drawn(0, 0).contains("Set Listing Price"));
            // Across all these steps no listing message reached chat, and shop slot 0 stayed
            // inactive.
            assertFalse(out.contains("Listed"), out);
            assertFalse(shop(s).isSlotActive(0));
        }
    }

    @Test
    void listingRefusalsAndInventoryListing() {
        // The listing limit lives in the shared config, so the original value is saved here and
        // restored in finally for later tests.
        int limit = ModConfig.get().maxMarketplaceListingsPerShop;
        try (HostSession s = new HostSession()) {
            s.run(shop("osEve", "deposit osEve minecraft:diamond 5", "give osEve minecraft:gold_ingot 3", "open osEve 0 64 0"));
            UUID eve = uuid(s, "osEve");
            // From the inventory: into the first empty slot, kept after closing.
            String out = s.run("click 145 274 1", "click 352 133", "click 320 186", "type 4", "click 270 215",
                "click 270 215", "key 256");
            assertTrue(out.contains("[osEve] Listed Gold Ingot for 4 emerald."), out);
            assertEquals(3, DatabaseManager.getItemInSlot(eve, 0, 1).m_41613_());
            // The gold has left inventory slot 1.
            assertTrue(player(s, "osEve").m_150109_().m_8020_(1).m_41619_());
            s.run("open osEve 0 64 0");
            // Reopening the screen reloads slot 1 from the database, so the move outlasted the
            // closed screen.
            assertEquals(3, menu().warehouseContainer.m_8020_(1).m_41613_());
            // An empty inventory slot, an empty and a listed warehouse slot.
            assertTrue(send(1, 0, 5, 9, true).contains("[osEve] That inventory slot is empty."));
            // Warehouse slot 7 is empty and slot 1 holds the listed gold, so both are refused with
            // the same message.
            for (int slot : new int[] {7, 1}) {
                assertTrue(send(1, 0, slot, 9, false).contains("[osEve] That warehouse slot is empty or already listed."));
            }
            // The shop's listing limit.
            ModConfig.get().maxMarketplaceListingsPerShop = 1;
            out = s.run("click 127 94 1", "click 466 133", "click 320 186", "type 6", "click 270 215", "click 270 215");
            assertTrue(out.contains("[osEve] This shop has reached its listing limit (1/1)."), out);
            // A full tab takes no inventory stack.
            s.run("key 256", "deposit osEve minecraft:stone 3328");
            // The listing from inventory slot 0 is refused because the tab has no slot left to
            // receive it.
            assertTrue(send(1, 0, 0, 9, true).contains("[osEve] That warehouse tab has no empty slot."));
        } finally {
            ModConfig.get().maxMarketplaceListingsPerShop = limit;
        }
    }

    @Test
    void serverChecksTheScreenNeverSends() {
        try (HostSession s = new HostSession()) {
            s.run(shop("osFay", "join osGus", "deposit osFay minecraft:diamond 5", "open osFay 0 64 0"));
            // A zero price gets an answer, and the whole output is exactly that one line.
            assertEquals("[osFay] The price must be above 0.\n", send(0, 0, 0, 0, false));
            // Shop slot, tab (one unlocked), warehouse or inventory slot out of range: dropped silently.
            for (int[] bad : new int[][] {{64, 0, 0, 0}, {-1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 54, 0}, {0, 0, -1, 0}, {0, 0, 41, 1}}) {
                assertEquals("", send(bad[0], bad[1], bad[2], 5, bad[3] == 1));
            }
            // None of the rejected packets locked a slot.
            assertTrue(DatabaseManager.getLockedSlots(uuid(s, "osFay")).isEmpty());
            // Not the owner: list, unlist, auto-refill.
            send(0, 0, 0, 5, false);
            // The "as" line makes osGus the sender of the following packets, with the shop open on
            // its own screen.
            s.run("as osGus", "open osGus 0 64 0");
            assertEquals("[osGus] Only the owner can manage this shop.\n", send(1, 0, 0, 5, false));
            assertEquals("[osGus] Only the owner can manage this shop.\n",
                send(MarketplacePackets.REMOVE_SHOP_LISTING, b -> b.writeInt(0)));
            assertEquals("[osGus] Only the owner can change auto-refill.\n",
                send(MarketplacePackets.TOGGLE_AUTO_REFILL, b -> b.writeBoolean(true)));
            // The owner's listing survived and auto-refill stayed off.
            assertTrue(shop(s).isSlotActive(0) && !shop(s).isAutoRefill());
        }
    }

    @Test
    void pagesOfFourCards() {
        try (HostSession s = new HostSession()) {
            s.run(shop("osHal", "deposit osHal minecraft:diamond 5", "open osHal 0 64 0"));
            // "1/4" means page one of four.
            assertTrue(drawn(0, 0).contains("1/4"));
            // The first card of page 2 lists shop slot 4.
            String out = s.run("click 506 243", "click 127 94 1", "click 352 133", "click 320 186", "type 3",
                "click 270 215", "click 270 215");
            assertTrue(out.contains("[osHal] Listed Diamond"), out);
            assertTrue(shop(s).isSlotActive(4));
            // Shop slot 4 shows as "Shop Listing 5", one above its index; the diamonds are still
            // in warehouse slot "0:0".
            assertEquals("Shop Listing 5", DatabaseManager.getLockedSlots(uuid(s, "osHal")).get("0:0"));
            assertTrue(drawn(0, 0).containsAll(List.of("2/4", "Diamond")));
            // The previous-page arrow returns to page 1, where no card shows the diamond.
            s.run("click 426 243");
            assertTrue(drawn(0, 0).contains("1/4") && !drawn(0, 0).contains("Diamond"));
        }
    }

    @Test
    void unlist() {
        try (HostSession s = new HostSession()) {
            s.run(shop("osIda", "deposit osIda minecraft:diamond 5", "open osIda 0 64 0"));
            send(0, 0, 0, 5, false);
            // 382, 133 is the first card's Unlist button once that card holds a listing.
            String out = s.run("click 382 133");
            assertTrue(out.contains("[osIda] Listing removed; the item is unlocked in your warehouse."), out);
            assertFalse(shop(s).isSlotActive(0));
            // The lock is removed in the database, and the menu's client copy of the locks is
            // cleared too.
            assertFalse(DatabaseManager.isSlotLocked(uuid(s, "osIda"), 0, 0));
            assertTrue(menu().clientLockedSlots.isEmpty());
            assertFalse(drawn(0, 0).contains("Unlist"));
        }
    }

    @Test
    void autoRefillToggle() {
        try (HostSession s = new HostSession()) {
            s.run(shop("osJon", "open osJon 0 64 0"));
            // One button toggles the setting both ways; each press answers in chat and redraws its
            // label.
            String out = s.run("click 350 243");
            assertTrue(out.contains("[osJon] Auto-refill enabled."), out);
            assertTrue(shop(s).isAutoRefill());
            assertTrue(drawn(0, 0).contains("Auto-Refill: ON"));
            out = s.run("click 350 243");
            assertTrue(out.contains("[osJon] Auto-refill disabled."), out);
            assertFalse(shop(s).isAutoRefill());
            assertTrue(drawn(0, 0).contains("Auto-Refill: OFF"));
        }
    }

    // The owner joins and makes the shop, then the other lines run.
    private static String[] shop(String owner, String... then) {
        // The obsidian is placed before the tag is used on it at 0, 64, 0, the SHOP position; the
        // caller's lines then run after these, in order.
        List<String> lines = new ArrayList<>(List.of("join " + owner, "setblock 0 64 0 minecraft:obsidian",
            "give " + owner + " telverel:shop_tag", "use " + owner + " 0 64 0"));
        lines.addAll(List.of(then));
        return lines.toArray(new String[0]);
    }

    // Sends the listing as the owner's screen writes it on Confirm, in emerald.
    private static String send(int shopSlot, int tab, int slot, long price, boolean fromInventory) {
        // The fields follow the shop position in the order the server reads them: shop slot, tab,
        // slot, price, currency, then the inventory flag.
        return send(MarketplacePackets.SET_SHOP_LISTING, b -> {
            b.writeInt(shopSlot);
            b.writeInt(tab);
            b.writeInt(slot);
            b.writeLong(price);
            b.m_130070_("emerald");
            b.writeBoolean(fromInventory);
        });
    }

    // Sends a packet for the shop, after its position, as the player on screen; returns the chat it brought.
    private static String send(ResourceLocation id, Consumer<FriendlyByteBuf> fields) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Every packet here starts with the shop position, ahead of its own fields.
        buf.m_130064_(SHOP);
        fields.accept(buf);
        // Player.chat is a static hook. It is swapped for a collector during the send and put back
        // in finally, so later output prints normally even if the send throws.
        Consumer<String> chat = Player.chat;
        StringBuilder lines = new StringBuilder();
        Player.chat = line -> lines.append(line).append('\n');
        try {
            NetworkManager.sendToServer(id, buf);
        } finally {
            Player.chat = chat;
        }
        // Only chat sent before sendToServer returns is captured; the tests' assertions show the
        // server answers within that call.
        return lines.toString();
    }

    // The text a frame of the open screen draws with the mouse at x, y.
    private static List<String> drawn(int x, int y) {
        List<String> text = new ArrayList<>();
        // Draws into an in-memory 640x360 image, and the override records every string before
        // passing it on to be drawn as usual.
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB), 1) {
            @Override
            public int m_280056_(Font font, String s, int sx, int sy, int colour, boolean shadow) {
                text.add(s);
                return super.m_280056_(font, s, sx, sy, colour, shadow);
            }
        };
        // The mouse position lets hover tooltips appear, as drawn(60, 95) does for the currency
        // tab; the partial tick is zero.
        Minecraft.m_91087_().screen.m_88315_(graphics, x, y, 0.0f);
        return text;
    }

    private static MarketplaceShopMenu menu() {
        // The client player's open menu, read after an "open" line; tests inspect its tabs,
        // containers and locks directly.
        return (MarketplaceShopMenu) Minecraft.m_91087_().f_91074_.f_36096_;
    }

    private static MarketplaceShopBlockEntity shop(HostSession s) {
        // The block entity at SHOP in the overworld, which holds the server-side listing and
        // auto-refill state.
        return (MarketplaceShopBlockEntity) s.host.server().overworld().m_7702_(SHOP);
    }

    private static ServerPlayer player(HostSession s, String name) {
        return s.host.server().m_6846_().getPlayerByName(name);
    }

    private static UUID uuid(HostSession s, String name) {
        return player(s, name).m_20148_();
    }
}

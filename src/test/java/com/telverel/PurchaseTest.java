/*
 * Drives whole purchases through a scripted HostSession. Each test joins players and builds a shop
 * at SHOP with shop(), then fills warehouses with deposit commands. The owner lists stacks by
 * sending the listing packet through list(). Customers then buy by clicking the shop screen or by
 * sending the buy packet through buy(). Chat tagged with a player's name is checked with
 * assertSaid, and results are read back from the warehouse API and the server's shop block entity;
 * browse-mode tests sell one listing at a time, bundle-mode tests sell every listing for one
 * price, and the last test reads what the floating display around the shop draws.
 */
package com.telverel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.network.MarketplacePackets;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import javax.imageio.ImageIO;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PurchaseTest {
    /**
     * Every shop in these tests stands here; list() and buy() write it into their packets, and the
     * 0.5 offsets in assertRing assume its x and z of 0.
     */
    private static final BlockPos SHOP = new BlockPos(0, 64, 0);
    private static final IWarehouseAPI WH = RPGWarehouseMod.getAPI();

    @Test
    void browseBuyOneListing() throws IOException {
        try (HostSession s = new HostSession()) {
            s.run(shop("ptAnn", true, "ptBen"));
            // Deposited in this order the stacks land in warehouse tab 0 slots 0 to 9, so the
            // diamonds are slot 5 and the gold blocks slot 7, as the slot checks below confirm.
            String[] items = {"stone", "obsidian", "gold_nugget", "gold_ingot", "apple", "diamond", "iron_ingot", "gold_block", "ender_pearl", "diamond_sword"};
            for (String item : items) {
                s.run("deposit ptAnn minecraft:" + item + " " + (item.equals("diamond") ? 5 : item.equals("diamond_sword") ? 1 : 3));
            }
            // The customer pays 100 in one emerald and eleven blocks, so the first price needs change; his
            // inventory has room for only two more diamonds.
            s.run("deposit ptBen minecraft:emerald 1", "deposit ptBen minecraft:emerald_block 11",
                "give ptBen minecraft:stone 2240", "give ptBen minecraft:diamond 62", "as ptAnn", "open ptAnn 0 64 0");
            for (int i = 0; i < items.length; i++) {
                // Shop slot i lists warehouse slot i at 10 + i emerald, so the diamonds in slot 5
                // cost 15 and the gold blocks in slot 7 cost 17.
                list(i, i, 10 + i);
            }
            // Auto-refill on; five more diamonds wait unlisted in warehouse slot 10.
            Path shot = s.world.resolve("customer.png");
            // Auto-refill is switched on from ptAnn's owner screen before the extra diamonds are
            // deposited and before ptBen becomes the client player and opens the shop as a
            // customer.
            s.run("click 350 243", "key 256", "deposit ptAnn minecraft:diamond 5", "as ptBen", "open ptBen 0 64 0", "screenshot " + shot);
            // Over eight listings the search field shows, black inside, above the cards (the image is at scale 2).
            assertEquals(0xFF000000, ImageIO.read(shot.toFile()).getRGB(2 * 420, 2 * 94));
            String out = s.run(
                // Ten listings: one row down, the second card of the second row is listing 5, the diamonds.
                "scroll 300 150 -1", "click 364 162", "click 275 215",
                // The search field filters by name: the third "gold" card is the gold block. A mistyped "e" is
                // the inventory key, but the focused field keeps it and Backspace takes it back.
                "click 300 94", "type e", "key 259", "type gold", "click 260 162", "click 275 215");
            // The refill message counts shop slots from one: it says slot 6 for the listing the
            // block entity holds at index 5.
            assertSaid(out, "[ptBen] You bought Diamond x5 for 15 emerald.",
                "[ptAnn] ptBen bought Diamond x5 for 15 emerald.",
                "[ptAnn] Auto-refill listed Diamond x5 in shop slot 6.",
                "[ptBen] You bought Gold Block x3 for 17 emerald.",
                "[ptAnn] ptBen bought Gold Block x3 for 17 emerald.");

            UUID ann = uuid(s, "ptAnn");
            UUID ben = uuid(s, "ptBen");
            // ptBen had 100, and 100 minus 15 and 17 leaves 68; ptAnn deposited no emerald, so she
            // holds exactly the 32 paid.
            assertEquals(68, WH.countCurrency(ben, "emerald"));
            assertEquals(32, WH.countCurrency(ann, "emerald"));
            // Two diamonds fit the inventory and three went to the warehouse, with the gold blocks.
            assertEquals(64, s.host.server().m_6846_().getPlayerByName("ptBen").m_150109_().m_8020_(35).m_41613_());
            assertEquals(3, warehouseCount(ben, Items.DIAMOND));
            assertEquals(3, warehouseCount(ben, Items.GOLD_BLOCK));
            // The sold stacks are gone and unlocked; the gold block listing cleared, the diamonds relisted from slot 10.
            MarketplaceShopBlockEntity be = shopEntity(s);
            for (int slot : new int[] {5, 7}) {
                assertTrue(WH.getItemInSlot(ann, 0, slot).m_41619_());
                assertFalse(WH.isSlotLocked(ann, 0, slot));
            }
            assertFalse(be.isSlotActive(7));
            assertTrue(be.isSlotActive(5));
            // The refill keeps the sold listing's price of 15 and points the listing at warehouse
            // slot 10, which is now locked as listed.
            assertEquals(10, be.getSlotIndex(5));
            assertEquals(15, be.getSlotPrice(5));
            assertTrue(WH.isSlotLocked(ann, 0, 10));
        }
    }

    @Test
    void browseBuyRefusals() {
        try (HostSession s = new HostSession()) {
            s.run(shop("ptCid", true, "ptDan", "ptEve", "ptFay"));
            // ptEve's 5 emerald is short of the price of 10; ptFay's 3392 warehouse stone is 53
            // stacks of 64 and her 2304 inventory stone is 36 stacks, which the test expects to
            // leave her no room anywhere.
            s.run("deposit ptCid minecraft:diamond 5", "deposit ptCid minecraft:stone 4", "deposit ptDan minecraft:emerald 50",
                "deposit ptEve minecraft:emerald 5", "deposit ptFay minecraft:emerald 64", "deposit ptFay minecraft:stone 3392",
                "give ptFay minecraft:stone 2304", "as ptCid", "open ptCid 0 64 0");
            list(0, 0, 10);
            list(1, 1, 10);
            // buy() sends the packet directly, so the owner can try its own shop and ptDan can ask
            // for shop slot 2, which has no listing; the chat it captures is appended to the run
            // output.
            String out = s.run("key 256") + buy(0) + s.run("as ptDan") + buy(2);
            out += s.run("as ptEve", "open ptEve 0 64 0", "click 260 112", "click 275 215",
                "as ptFay", "open ptFay 0 64 0", "click 260 112", "click 275 215");
            UUID cid = uuid(s, "ptCid");
            // The owner took two diamonds out of the listed stack.
            DatabaseManager.setItemInSlot(cid, 0, 0, new ItemStack(Items.DIAMOND, 3));
            out += s.run("as ptDan", "open ptDan 0 64 0", "click 260 112", "click 275 215");
            assertSaid(out, "[ptCid] You cannot buy from your own shop.",
                "[ptDan] This shop has nothing for sale.",
                "[ptEve] Not enough funds: you need 10 emerald in your warehouse.",
                "[ptFay] You have no room in your inventory or warehouse.",
                "[ptDan] This shop is out of stock.");
            // Any sale would print a line containing "bought", so its absence covers all five
            // attempts at once.
            assertFalse(out.contains("bought"), out);
            assertEquals(0, WH.countCurrency(cid, "emerald"));
            assertEquals(50, WH.countCurrency(uuid(s, "ptDan"), "emerald"));
            assertTrue(shopEntity(s).isSlotActive(0) && shopEntity(s).isSlotActive(1));
        }
    }

    @Test
    void bundleBuyAll() {
        try (HostSession s = new HostSession()) {
            s.run(shop("ptGus", false, "ptHal"));
            s.run("deposit ptGus minecraft:diamond 5", "deposit ptGus minecraft:stone 4", "deposit ptGus minecraft:apple 3",
                "deposit ptHal minecraft:emerald 30", "as ptGus", "open ptGus 0 64 0");
            // All three listings carry 20, and the bundle sells for 20, not 60.
            list(0, 0, 20);
            list(1, 1, 20);
            list(2, 2, 20);
            // Auto-refill on; another diamond and stone stack wait unlisted, but no apples.
            String out = s.run("click 350 243", "key 256", "deposit ptGus minecraft:diamond 5", "deposit ptGus minecraft:stone 4",
                "as ptHal", "open ptHal 0 64 0", "click 377 199", "click 275 215");
            assertSaid(out, "[ptHal] You bought Diamond x5, Stone x4, Apple x3 for 20 emerald.",
                "[ptGus] ptHal bought Diamond x5, Stone x4, Apple x3 for 20 emerald.",
                "[ptGus] Auto-refill listed Diamond x5 in shop slot 1.",
                "[ptGus] Auto-refill listed Stone x4 in shop slot 2.");

            UUID gus = uuid(s, "ptGus");
            UUID hal = uuid(s, "ptHal");
            // 30 minus the single bundle price of 20 leaves 10, and each bought stack is counted
            // in ptHal's warehouse.
            assertEquals(10, WH.countCurrency(hal, "emerald"));
            assertEquals(20, WH.countCurrency(gus, "emerald"));
            assertEquals(5, warehouseCount(hal, Items.DIAMOND));
            assertEquals(4, warehouseCount(hal, Items.STONE));
            assertEquals(3, warehouseCount(hal, Items.APPLE));
            MarketplaceShopBlockEntity be = shopEntity(s);
            for (int slot = 0; slot < 3; slot++) {
                assertTrue(WH.getItemInSlot(gus, 0, slot).m_41619_());
                assertFalse(WH.isSlotLocked(gus, 0, slot));
            }
            assertEquals(3, be.getSlotIndex(0));
            assertEquals(4, be.getSlotIndex(1));
            assertFalse(be.isSlotActive(2));
        }
    }

    @Test
    void bundleBuyRefusals() {
        try (HostSession s = new HostSession()) {
            s.run(shop("ptIvy", false, "ptJon", "ptKip"));
            // The second customer's warehouse keeps one empty slot, and the bundle has two listings.
            s.run("deposit ptIvy minecraft:diamond 5", "deposit ptIvy minecraft:stone 4", "deposit ptJon minecraft:emerald 5",
                "deposit ptKip minecraft:emerald 64", "deposit ptKip minecraft:stone 3328", "as ptIvy", "open ptIvy 0 64 0");
            list(0, 0, 20);
            list(1, 1, 20);
            String out = s.run("key 256", "as ptJon", "open ptJon 0 64 0", "click 377 199", "click 275 215",
                "as ptKip", "open ptKip 0 64 0", "click 377 199", "click 275 215");
            UUID ivy = uuid(s, "ptIvy");
            // Listing 1 still expects 4 stone, so leaving 2 makes ptKip's next attempt, with the
            // screen still open, run out of stock.
            DatabaseManager.setItemInSlot(ivy, 0, 1, new ItemStack(Items.STONE, 2));
            out += s.run("click 377 199", "click 275 215");
            assertSaid(out, "[ptJon] Not enough funds: you need 20 emerald in your warehouse.",
                "[ptKip] You need 2 empty warehouse slots for this bundle.",
                "[ptKip] This shop is out of stock.");
            assertFalse(out.contains("bought"), out);
            // ptIvy received nothing and ptKip kept all 64, so no refusal charged or paid
            // anything.
            assertEquals(0, WH.countCurrency(ivy, "emerald"));
            assertEquals(64, WH.countCurrency(uuid(s, "ptKip"), "emerald"));
            assertTrue(shopEntity(s).isSlotActive(0) && shopEntity(s).isSlotActive(1));
        }
    }

    @Test
    void floatingDisplay() {
        try (HostSession s = new HostSession()) {
            s.run(shop("ptLee", false));
            s.run("deposit ptLee minecraft:diamond 5", "deposit ptLee minecraft:stone 4", "deposit ptLee minecraft:apple 3");
            // Before anything is listed the shop draws nothing, even with three stacks in the
            // owner's warehouse.
            assertTrue(s.run("look 0 64 0").contains("* rendered 0 thing(s)"));

            s.run("as ptLee", "open ptLee 0 64 0");
            list(0, 0, 20);
            String one = s.run("look 0 64 0");
            // A single listing sits on the block's centre line at radius 0; the three things drawn
            // are its item and the two texts checked next.
            assertRing(one, 1, 0.0);
            assertSaid(one, "* rendered 3 thing(s)", "text \"20 emerald\"", "text \"Bundle - See Shop for Details\"");

            list(1, 1, 20);
            list(2, 2, 20);
            String ring = s.run("look 0 64 0");
            // With three listings the items spread to a ring 0.25 from the centre.
            assertRing(ring, 3, 0.25);
            assertSaid(ring, "text \"20 emerald\"");

            // The owner's tag use switches the shop to browse mode; the ring stays, but the price
            // and bundle texts give way to the browse caption.
            String browse = s.run("key 256", "use ptLee 0 64 0", "look 0 64 0");
            assertRing(browse, 3, 0.25);
            assertSaid(browse, "text \"Browse Items\"");
            assertFalse(browse.contains("emerald\""), browse);
            assertFalse(browse.contains("Bundle"), browse);
        }
    }

    // Checks that each line was printed.
    private static void assertSaid(String out, String... lines) {
        // Only containment is checked, so order and repeats don't matter, and a line may match
        // inside a longer one.
        for (String line : lines) {
            assertTrue(out.contains(line), line + " not in:\n" + out);
        }
    }

    // Checks that the drawn items sit the given distance, in blocks, from the block's vertical centre line.
    private static void assertRing(String drawn, int items, double radius) {
        // Captures the x and z of each drawn item; y must be present but is not used, and negative
        // or fractional values are accepted.
        Matcher m = Pattern.compile("item \\S+ x\\d+ at \\(([-\\d.]+), [-\\d.]+, ([-\\d.]+)\\)").matcher(drawn);
        int found = 0;
        for (; m.find(); found++) {
            // Distance from (0.5, 0.5) in the x-z plane, the centre of a block at x 0, z 0 such as
            // SHOP; an item at (0.75, 65.0, 0.5) gives r = 0.25.
            double r = Math.hypot(Double.parseDouble(m.group(1)) - 0.5, Double.parseDouble(m.group(2)) - 0.5);
            assertEquals(radius, r, 0.02, drawn);
        }
        // The count is checked after the loop, so a missing or extra item fails even when every
        // drawn one sat at the right distance.
        assertEquals(items, found, drawn);
    }

    // The lines that make a shop at SHOP for the owner, in browse mode or not, with the customers joined too.
    private static String[] shop(String owner, boolean browse, String... customers) {
        List<String> lines = new ArrayList<>(List.of("join " + owner));
        for (String customer : customers) {
            lines.add("join " + customer);
        }
        // One tag use on the obsidian makes a bundle-mode shop; the optional second use by the
        // owner switches it to browse mode.
        lines.addAll(List.of("setblock 0 64 0 minecraft:obsidian", "give " + owner + " telverel:shop_tag", "use " + owner + " 0 64 0"));
        if (browse) {
            lines.add("use " + owner + " 0 64 0");
        }
        return lines.toArray(new String[0]);
    }

    // Sends the listing the owner's screen sends on Confirm, for a stack in warehouse tab 0.
    private static void list(int shopSlot, int slot, long price) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130064_(SHOP);
        // The fields go in the order the listing packet is read: position, shop slot, warehouse
        // tab, warehouse slot, price, currency name and a flag left false.
        buf.writeInt(shopSlot);
        buf.writeInt(0);
        buf.writeInt(slot);
        buf.writeLong(price);
        buf.m_130070_("emerald");
        buf.writeBoolean(false);
        // It goes out as the client's current player, so each test first makes the owner current
        // with "as" and opens the shop.
        NetworkManager.sendToServer(MarketplacePackets.SET_SHOP_LISTING, buf);
    }

    // Sends the purchase the customer's screen sends on Buy Now, as the player on screen, and returns what players were told.
    private static String buy(int shopSlot) {
        StringBuilder told = new StringBuilder();
        // Player.chat is a shared static hook: it is swapped for one that collects lines and
        // restored in finally, so later runs print as before even if sending throws.
        Consumer<String> chat = Player.chat;
        Player.chat = line -> told.append(line).append('\n');
        try {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.m_130064_(SHOP);
            buf.writeInt(shopSlot);
            // The replies, refusals included, arrive while this call runs, which is why the
            // capture wraps it.
            NetworkManager.sendToServer(MarketplacePackets.CUSTOMER_BUY, buf);
        } finally {
            Player.chat = chat;
        }
        return told.toString();
    }

    private static UUID uuid(HostSession s, String name) {
        return s.host.server().m_6846_().getPlayerByName(name).m_20148_();
    }

    private static MarketplaceShopBlockEntity shopEntity(HostSession s) {
        // Reads the server's block entity, not the client's copy; a block entity of another type
        // at SHOP would make the cast throw.
        return (MarketplaceShopBlockEntity) s.host.server().overworld().m_7702_(SHOP);
    }

    private static int warehouseCount(UUID player, Item item) {
        int count = 0;
        // Scans only tab 0, slots 0 to 53, summing the stacks of the given item; items in the
        // inventory or in other tabs are not counted.
        for (int slot = 0; slot < 54; slot++) {
            ItemStack stack = WH.getItemInSlot(player, 0, slot);
            count += stack.m_41720_() == item ? stack.m_41613_() : 0;
        }
        return count;
    }
}

/*
 * Drives the operator-only "/rpg_marketplace admin" subcommands (list-shops, teleport-to-shop,
 * close-shop and audit-log) through a fresh HostSession in each test. After each command it checks
 * the chat lines every player received, the blocks in the world, the shop rows in
 * MarketplaceDBManager and the slot locks in DatabaseManager. Players joined with "op" act as
 * operators, the "console" prefix runs a line as the server, and an "as" line switches which
 * player later lines act as. Each chat line carries its receiver's name in brackets, and the lines
 * helper filters on that. Each try-with-resources block stops its server when it ends.
 */
package com.telverel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rpgwarehouse.storage.db.DatabaseManager;
import com.telverel.db.MarketplaceDBManager;
import com.telverel.network.MarketplacePackets;

import dev.architectury.networking.NetworkManager;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class AdminCommandsTest {
    /**
     * The subcommand text is appended right after the trailing space, so "list-shops acBob"
     * becomes "/rpg_marketplace admin list-shops acBob".
     */
    private static final String ADMIN = "/rpg_marketplace admin ";

    private static ServerPlayer player(HostSession session, String name) {
        return session.host.server().m_6846_().getPlayerByName(name);
    }

    /**
     * The owner makes a shop on obsidian at each position with the shop tag.
     */
    private static void makeShops(HostSession session, String owner, int... xs) {
        // A single tag is given for all positions; the first test builds two shops from this one
        // give and expects both of them to be listed.
        session.run("give " + owner + " telverel:shop_tag");
        for (int x : xs) {
            // The obsidian is placed before the use line in the same batch, so the tag is always
            // used on a block that already exists at that position.
            session.run("setblock " + x + " 64 0 minecraft:obsidian", "use " + owner + " " + x + " 64 0");
        }
    }

    /**
     * The lines a command printed, without the host's own report lines.
     */
    private static List<String> lines(String printed) {
        // Chat lines start with their receiver in brackets, such as "[acOp] Audit log for ...", so
        // keeping only lines that start with "[" drops the host's other printed lines and leaves
        // one entry per chat message.
        return Arrays.stream(printed.split("\n")).filter(l -> l.startsWith("[")).toList();
    }

    private static void waitForNextSecond() throws InterruptedException {
        // Sleeps until 50 ms past the next whole second: at 1234 ms the remainder is 234, so it
        // sleeps 1050 - 234 = 816 ms and wakes at 2050. Audit timestamps only go down to the
        // second, so rows written before and after this call fall in different seconds, and their
        // newest-first order can be checked.
        Thread.sleep(1050 - System.currentTimeMillis() % 1000);
    }

    @Test
    void operatorListsVisitsClosesAndAuditsShops() {
        try (HostSession session = new HostSession()) {
            session.run("join acOp op", "join acBob");
            makeShops(session, "acBob", 10, 12);
            // The placer column in list-shops shows the owner's UUID rather than the name, so the
            // expected text is built from it.
            String uuid = player(session, "acBob").m_20148_().toString();

            String all = session.run(ADMIN + "list-shops");
            assertTrue(all.contains("[acOp] Active shops:"), all);
            assertTrue(all.contains("[acOp] - Placer: " + uuid + " | World: minecraft:overworld | Pos: 10, 64, 0"), all);
            assertTrue(all.contains("[acOp] - Placer: " + uuid + " | World: minecraft:overworld | Pos: 12, 64, 0"), all);
            // When given a player name, the list drops the placer column and puts the position
            // before the world.
            String own = session.run(ADMIN + "list-shops acBob");
            assertTrue(own.contains("[acOp] Shops of acBob:"), own);
            assertTrue(own.contains("[acOp] - Pos: 10, 64, 0 | World: minecraft:overworld"), own);

            // acBob has two shops and the test does not fix which one teleport picks, so the
            // expected message and audit text are built from the X the operator ended up at.
            String teleport = session.run(ADMIN + "teleport-to-shop acBob");
            ServerPlayer op = player(session, "acOp");
            int shopX = (int) Math.floor(op.x);
            assertTrue(teleport.contains("[acOp] Teleported to acBob's shop at " + shopX + ", 64, 0."), teleport);
            assertTrue(shopX == 10 || shopX == 12);
            // The operator lands at the horizontal centre of the shop block, one block above it;
            // for the shop at 10, 64, 0 that is 10.5, 65.0, 0.5.
            assertEquals(List.of(shopX + 0.5, 65.0, 0.5), List.of(op.x, op.y, op.z));

            String closed = session.run(ADMIN + "close-shop acBob");
            // Both of acBob's shops close in one command, and the owner's notice appears in the
            // same batch of output.
            assertTrue(closed.contains("[acOp] Closed 2 shop(s) of acBob."), closed);
            assertTrue(closed.contains("[acBob] An administrator closed your shops."), closed);
            // Each shop position must now hold the given Blocks state instead of the obsidian the
            // shop was built on.
            assertTrue(session.host.server().overworld().m_8055_(new BlockPos(10, 64, 0)).m_60713_(Blocks.f_50016_));
            assertTrue(session.host.server().overworld().m_8055_(new BlockPos(12, 64, 0)).m_60713_(Blocks.f_50016_));
            assertTrue(MarketplaceDBManager.getAllShops().isEmpty());

            List<String> log = lines(session.run(ADMIN + "audit-log acBob"));
            assertEquals("[acOp] Audit log for acBob (page 1):", log.get(0));
            // One header plus three rows: the two closes and the teleport. The list-shops calls
            // add no rows.
            assertEquals(4, log.size(), log.toString());
            // Every row after the header carries a yyyy-MM-dd HH:mm:ss timestamp in brackets and
            // the acting admin's name.
            assertTrue(log.stream().skip(1).allMatch(l -> l.matches("\\[acOp] \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] Admin acOp: .*")), log.toString());
            // Rows are matched with anyMatch, so their order is not checked here. Audit positions
            // are written without spaces after the commas, unlike the chat messages.
            for (String action : List.of("Closed shop of acBob at minecraft:overworld (10,64,0)", "Closed shop of acBob at minecraft:overworld (12,64,0)",
                    "Teleported to shop of acBob at " + shopX + ",64,0")) {
                assertTrue(log.stream().anyMatch(l -> l.endsWith("Admin acOp: " + action)), log.toString());
            }
        }
    }

    /**
     * A player without operator rights has every admin subcommand rejected by the command parser
     * as unknown.
     */
    @Test
    void onlyOperatorsSeeTheAdminCommands() {
        try (HostSession session = new HostSession()) {
            session.run("join acPlain", "join acOwner");
            makeShops(session, "acOwner", 20);
            for (String command : List.of("list-shops", "list-shops acOwner", "close-shop acOwner", "teleport-to-shop acOwner", "audit-log acOwner")) {
                String out = session.run(ADMIN + command);
                // The whole output must be exactly this one line, so the subcommand ran nothing
                // and printed nothing else.
                assertEquals("[acPlain] Unknown or incomplete command, see below for error: rpg_marketplace admin " + command + "\n", out);
            }
            // The rejected close-shop left acOwner's single shop in the database.
            assertEquals(1, MarketplaceDBManager.getAllShops().size());
        }
    }

    /**
     * No shops are made in this session, so each subcommand has its own empty-case reply, and
     * list-shops without a name reports an empty server.
     */
    @Test
    void playerWithoutShopsGetsTheNoShopsMessages() {
        try (HostSession session = new HostSession()) {
            session.run("join acNoOp op", "join acNobody");
            assertTrue(session.run(ADMIN + "list-shops").contains("[acNoOp] There are no active shops."));
            assertTrue(session.run(ADMIN + "list-shops acNobody").contains("[acNoOp] acNobody has no active shops."));
            assertTrue(session.run(ADMIN + "close-shop acNobody").contains("[acNoOp] acNobody has no shops to close."));
            assertTrue(session.run(ADMIN + "teleport-to-shop acNobody").contains("[acNoOp] acNobody has no shops to teleport to."));
            assertTrue(session.run(ADMIN + "audit-log acNobody").contains("[acNoOp] No audit logs for acNobody on page 1."));
        }
    }

    /**
     * Closing from the console releases only the locks that listings hold, also closes shops in a
     * dimension the server lacks, and records "Server" as the admin.
     */
    @Test
    void consoleCloseUnlocksOnlyListingLocksAndLogsServer() {
        try (HostSession session = new HostSession()) {
            session.run("join acCloseOp op", "join acSeller");
            makeShops(session, "acSeller", 30, 32);
            UUID seller = player(session, "acSeller").m_20148_();
            // A shop in a dimension the server lacks is closed in the database alone.
            MarketplaceDBManager.registerShop(seller, "minecraft:the_nether", 5, 70, 5);
            // The "as" line makes acSeller the sender of the packet below, which lists the four
            // diamonds just deposited.
            session.run("deposit acSeller minecraft:diamond 4", "as acSeller");
            // The fields follow in the order the server reads a listing: shop position, shop slot
            // 0, tab 0, warehouse slot 0, price 7, currency "emerald", then false for a warehouse
            // source instead of an inventory one.
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.m_130064_(new BlockPos(30, 64, 0));
            buf.writeInt(0);
            buf.writeInt(0);
            buf.writeInt(0);
            buf.writeLong(7);
            buf.m_130070_("emerald");
            buf.writeBoolean(false);
            NetworkManager.sendToServer(MarketplacePackets.SET_SHOP_LISTING, buf);
            // A lock with another reason on slot 5 of tab 0, which the close must leave in place.
            DatabaseManager.lockSlot(seller, 0, 5, "Trade");
            // Keys are "tab:slot"; the listing on shop slot 0 locks its slot under the name "Shop
            // Listing 1".
            assertEquals(Map.of("0:0", "Shop Listing 1", "0:5", "Trade"), DatabaseManager.getLockedSlots(seller));

            String out = session.run("console " + ADMIN + "close-shop acSeller");
            // Three shops: the two placed at 30 and 32 plus the nether row registered above.
            assertTrue(out.contains("[Server] Closed 3 shop(s) of acSeller."), out);
            // The online operator also receives the server's message, shown in brackets after
            // "Server:".
            assertTrue(out.contains("[acCloseOp] [Server: Closed 3 shop(s) of acSeller.]"), out);
            assertTrue(out.contains("[acSeller] An administrator closed your shops."), out);
            // Only the listing's lock is gone; the "Trade" lock on slot 5 stays.
            assertEquals(Map.of("0:5", "Trade"), DatabaseManager.getLockedSlots(seller));
            assertTrue(session.host.server().overworld().m_8055_(new BlockPos(30, 64, 0)).m_60713_(Blocks.f_50016_));
            assertTrue(session.host.server().overworld().m_8055_(new BlockPos(32, 64, 0)).m_60713_(Blocks.f_50016_));
            assertTrue(MarketplaceDBManager.getPlayerShops(seller).isEmpty());

            // Switches back to the operator, because the last "as" line left acSeller acting.
            List<String> log = lines(session.run("as acCloseOp", ADMIN + "audit-log acSeller"));
            // One header plus one row per closed shop, three in all.
            assertEquals(4, log.size(), log.toString());
            for (String at : List.of("minecraft:overworld (30,64,0)", "minecraft:overworld (32,64,0)", "minecraft:the_nether (5,70,5)")) {
                assertTrue(log.stream().anyMatch(l -> l.endsWith("Admin Server: Closed shop of acSeller at " + at)), log.toString());
            }
        }
    }

    /**
     * A console sender cannot be teleported, and a shop whose dimension is not loaded is refused
     * without moving the operator.
     */
    @Test
    void teleportFailsFromConsoleAndForAMissingDimension() {
        try (HostSession session = new HostSession()) {
            session.run("join acTpOp op", "join acFar");
            UUID far = player(session, "acFar").m_20148_();
            // The shop is registered straight in the database, with no block, in a dimension this
            // server does not load.
            MarketplaceDBManager.registerShop(far, "minecraft:the_nether", 1, 70, 1);

            String console = session.run("console " + ADMIN + "teleport-to-shop acFar");
            // Only the prefix is checked; whatever follows it is left open.
            assertTrue(console.contains("[Server] Teleport failed: "), console);
            String nether = session.run(ADMIN + "teleport-to-shop acFar");
            assertTrue(nether.contains("[acTpOp] That shop's dimension is not loaded."), nether);
            ServerPlayer op = player(session, "acTpOp");
            // The operator is still in the overworld at the position it joined at.
            assertEquals(Level.OVERWORLD, op.m_9236_().m_46472_());
            assertEquals(List.of(0.0, 0.0, 0.0), List.of(op.x, op.y, op.z));
            // Neither failed teleport wrote an audit row.
            assertTrue(session.run(ADMIN + "audit-log acFar").contains("No audit logs for acFar on page 1."));
        }
    }

    /**
     * Audit rows come back ten per page, newest first, and the operator's own log holds every
     * action they took.
     */
    @Test
    void auditLogPagesTenRowsNewestFirst() throws InterruptedException {
        try (HostSession session = new HostSession()) {
            session.run("join acAuditor op", "join acFirst", "join acMany");
            makeShops(session, "acFirst", 40);
            makeShops(session, "acMany", 42);
            // The oldest row: a single teleport to acFirst's shop.
            session.run(ADMIN + "teleport-to-shop acFirst");
            waitForNextSecond();
            // These ten teleports may share one timestamp, so the test only checks that they are
            // teleports, not their order among themselves.
            for (int i = 0; i < 10; i++) {
                session.run(ADMIN + "teleport-to-shop acMany");
            }
            waitForNextSecond();
            // The newest row, written at least a second after the teleports.
            session.run(ADMIN + "close-shop acMany");

            List<String> page1 = lines(session.run(ADMIN + "audit-log acAuditor"));
            // Twelve rows in all. Page 1 holds the header and ten rows: the close first, then nine
            // of the ten acMany teleports.
            assertEquals(11, page1.size(), page1.toString());
            assertEquals("[acAuditor] Audit log for acAuditor (page 1):", page1.get(0));
            assertTrue(page1.get(1).endsWith("Admin acAuditor: Closed shop of acMany at minecraft:overworld (42,64,0)"), page1.toString());
            assertTrue(page1.stream().skip(2).allMatch(l -> l.endsWith("Teleported to shop of acMany at 42,64,0")), page1.toString());
            List<String> page2 = lines(session.run(ADMIN + "audit-log acAuditor 2"));
            // Page 2 holds rows 11 and 12: the last acMany teleport, then the oldest acFirst
            // teleport.
            assertEquals(3, page2.size(), page2.toString());
            assertEquals("[acAuditor] Audit log for acAuditor (page 2):", page2.get(0));
            assertTrue(page2.get(1).endsWith("Teleported to shop of acMany at 42,64,0"), page2.toString());
            assertTrue(page2.get(2).endsWith("Teleported to shop of acFirst at 40,64,0"), page2.toString());
            // Past the last page, the command prints only the no-logs message.
            assertEquals(List.of("[acAuditor] No audit logs for acAuditor on page 3."), lines(session.run(ADMIN + "audit-log acAuditor 3")));
            // Rows that name the player in the action count too.
            assertEquals(2, lines(session.run(ADMIN + "audit-log acFirst")).size());
        }
    }
}

/*
 * Each test scripts a HostSession with join, setblock, give, use, open and break commands, then
 * reads the results from the server's block entities, the marketplace database and, for syncing,
 * the client's level and open menu. Making the first shop writes a database file in the session's
 * world folder; the file outlives a restart, and the next session starts with no shops. The shop
 * tag makes a shop only on obsidian and later toggles its mode. A shop block with no database
 * entry turns back to obsidian once opened.
 */
package com.telverel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.db.MarketplaceDBManager;
import com.telverel.inventory.MarketplaceShopMenu;
import com.telverel.registry.MarketplaceRegistry;

import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * Shops in the world: the per-world database, making a shop, switching its mode, opening it and breaking it.
 */
class WorldShopsTest {
    /**
     * Where each test's first shop stands; the helpers take a BlockPos so a second shop at 2, 64,
     * 0 can be read too.
     */
    private static final BlockPos AT = new BlockPos(0, 64, 0);

    @Test
    void shopsSurviveRestartAndEachWorldHasItsOwn() {
        try (HostSession first = new HostSession()) {
            first.run("join wsAmy", "setblock 0 64 0 minecraft:obsidian", "give wsAmy telverel:shop_tag", "use wsAmy 0 64 0");
            // The file exists as soon as the first shop is made, inside the session's world
            // folder.
            assertTrue(Files.exists(first.world.resolve("rpg_marketplace/marketplace_db.db")));
            first.run("restart");
            assertTrue(first.run("console /rpg_marketplace admin list-shops").contains("Pos: 0, 64, 0"));
            // A shop the database had lost would give the administrator-closed message instead, as
            // the last test shows.
            String opened = first.run("open wsAmy 0 64 0");
            assertTrue(opened.contains("* screen wsAmy's Shop opened"), opened);
            assertFalse(opened.contains("closed by an administrator"), opened);
        }
        // Closing the session must release the database, so the next session opens its own and
        // finds none of the first one's shops.
        assertFalse(MarketplaceDBManager.isReady());
        try (HostSession second = new HostSession()) {
            assertTrue(second.run("console /rpg_marketplace admin list-shops").contains("There are no active shops."));
        }
    }

    @Test
    void shopTagOnObsidianMakesARegisteredNamedShop() {
        try (HostSession session = new HostSession()) {
            // A give with a count of 1 and a name makes a named tag; wsCal's unnamed tag gives the
            // default name, the owner's name followed by "'s Shop".
            session.run("join wsBea", "join wsCal", "setblock 0 64 0 minecraft:obsidian", "setblock 2 64 0 minecraft:obsidian",
                "give wsBea telverel:shop_tag 1 Bea's Bazaar", "use wsBea 0 64 0",
                "give wsCal telverel:shop_tag", "use wsCal 2 64 0");
            MarketplaceShopBlockEntity named = shop(session, AT);
            assertEquals(uuid(session, "wsBea"), named.getOwnerUuid());
            assertEquals("wsBea", named.getOwnerName());
            assertEquals("Bea's Bazaar", named.getShopName());
            assertEquals("wsCal's Shop", shop(session, new BlockPos(2, 64, 0)).getShopName());
            // Shops are registered by dimension id and block coordinates.
            assertTrue(MarketplaceDBManager.isShopRegistered("minecraft:overworld", 0, 64, 0));
            assertTrue(MarketplaceDBManager.isShopRegistered("minecraft:overworld", 2, 64, 0));
        }
    }

    @Test
    void ownerTagSwitchesModeAndClientFollows() {
        try (HostSession session = new HostSession()) {
            session.run("join wsDan", "setblock 0 64 0 minecraft:obsidian", "give wsDan telverel:shop_tag", "use wsDan 0 64 0");
            // A new shop starts in bundle mode, so the owner's first tag use switches it to browse
            // and the second switches it back.
            assertTrue(session.run("use wsDan 0 64 0").contains("[wsDan] Shop switched to browse mode."));
            assertTrue(shop(session, AT).isBrowseMode());
            // The client level's copy of the block entity must follow the server's mode after each
            // switch.
            assertTrue(((MarketplaceShopBlockEntity) session.host.clientLevel().m_7702_(AT)).isBrowseMode());
            assertTrue(session.run("use wsDan 0 64 0").contains("[wsDan] Shop switched to bundle mode."));
            assertFalse(((MarketplaceShopBlockEntity) session.host.clientLevel().m_7702_(AT)).isBrowseMode());
        }
    }

    @Test
    void ownerAndCustomerGetTheirOwnScreens() {
        try (HostSession session = new HostSession()) {
            session.run("join wsEve", "join wsFin", "setblock 0 64 0 minecraft:obsidian",
                "give wsEve telverel:shop_tag 1 Eve's Attic", "use wsEve 0 64 0");
            assertTrue(session.run("open wsEve 0 64 0").contains("* screen Eve's Attic opened"));
            // clientMenu reads whatever screen is open, so it is called right after each open.
            MarketplaceShopMenu owner = clientMenu();
            assertTrue(owner.isOwner);
            // wsFin becomes the client player before opening, so the second menu is built for a
            // customer.
            session.run("key 256", "as wsFin");
            assertTrue(session.run("open wsFin 0 64 0").contains("* screen Eve's Attic opened"));
            MarketplaceShopMenu customer = clientMenu();
            assertFalse(customer.isOwner);
            assertEquals("Eve's Attic", customer.shopName);
            assertEquals("wsEve", customer.ownerName);
        }
    }

    @Test
    void operatorBreaksShopAndItsListedSlotsUnlock() {
        try (HostSession session = new HostSession()) {
            String opened = session.run("join wsGus", "join wsHal op", "setblock 0 64 0 minecraft:obsidian",
                "give wsGus telverel:shop_tag", "use wsGus 0 64 0",
                "deposit wsGus minecraft:diamond 5", "deposit wsGus minecraft:gold_ingot 3", "open wsGus 0 64 0");
            // The panel's top-left corner is parsed from the open output so the clicks below can
            // be given relative to it.
            Matcher panel = Pattern.compile("panel at left (\\d+) top (\\d+)").matcher(opened);
            assertTrue(panel.find(), opened);
            int left = Integer.parseInt(panel.group(1));
            int top = Integer.parseInt(panel.group(2));
            // Each listing: right-click the warehouse slot, List Item on a card, type the price, Next, Confirm.
            for (int i = 0; i < 2; i++) {
                // Warehouse slots are 18 apart and cards 114 apart: listing 0 uses slot (left + 9,
                // top + 28) and card (left + 240, top + 65), listing 1 uses (left + 27, top + 28)
                // and (left + 354, top + 65).
                session.run("click " + (left + 9 + 18 * i) + " " + (top + 28) + " 1", "click " + (left + 240 + 114 * i) + " " + (top + 65),
                    "click " + (left + 199) + " " + (top + 117), "type 5", "click " + (left + 149) + " " + (top + 147),
                    "click " + (left + 149) + " " + (top + 147));
            }
            UUID gus = uuid(session, "wsGus");
            // Each confirmed listing locks its warehouse slot, so two listings give two locks.
            assertEquals(2, RPGWarehouseMod.getAPI().getLockedSlots(gus).size());
            // wsHal joined with op and can break a shop it does not own; the break tells the
            // owner, unlocks the listed slots and drops the database entry.
            String broke = session.run("key 256", "break wsHal 0 64 0");
            assertTrue(broke.contains("[wsGus] Your shop wsGus's Shop at 0, 64, 0 was broken."), broke);
            assertTrue(broke.contains("* wsHal broke telverel:shop"), broke);
            assertTrue(RPGWarehouseMod.getAPI().getLockedSlots(gus).isEmpty());
            assertFalse(MarketplaceDBManager.isShopRegistered("minecraft:overworld", 0, 64, 0));
            // wsGus has no operator rights, so this shows an owner may break a shop of its own.
            session.run("setblock 2 64 0 minecraft:obsidian", "give wsGus telverel:shop_tag", "use wsGus 2 64 0");
            assertTrue(session.run("break wsGus 2 64 0").contains("* wsGus broke telverel:shop"));
        }
    }

    @Test
    void shopTagRefusals() {
        try (HostSession session = new HostSession()) {
            // The gamerule caps each player at one shop, so wsIda's second tag use is refused.
            session.run("join wsIda", "join wsJon", "gamerule telveRelMaxShops 1", "setblock 0 64 0 minecraft:obsidian",
                "setblock 2 64 0 minecraft:obsidian", "setblock 4 64 0 minecraft:stone",
                "give wsIda telverel:shop_tag", "use wsIda 0 64 0");
            // Over the limit: refused, and the obsidian stays.
            assertTrue(session.run("use wsIda 2 64 0").contains("[wsIda] You have reached the shop limit (1/1)."));
            assertTrue(block(session, new BlockPos(2, 64, 0)) == Blocks.f_50080_);
            // Any other block: nothing happens.
            assertFalse(session.run("use wsIda 4 64 0").contains("[wsIda]"));
            assertTrue(block(session, new BlockPos(4, 64, 0)) == Blocks.STONE);
            // Another player's tag on the shop: refused, mode unchanged.
            assertTrue(session.run("give wsJon telverel:shop_tag", "use wsJon 0 64 0").contains("[wsJon] Only the owner can manage this shop."));
            assertFalse(shop(session, AT).isBrowseMode());
        }
    }

    @Test
    void unknownShopClosesAndForeignShopCannotBeBroken() {
        try (HostSession session = new HostSession()) {
            session.run("join wsKim", "join wsLou", "setblock 0 64 0 minecraft:obsidian",
                "give wsKim telverel:shop_tag", "use wsKim 0 64 0", "setblock 2 64 0 telverel:shop", "as wsLou");
            // A shop block the database does not know turns back to obsidian, on the server and the client.
            String closed = session.run("open wsLou 2 64 0");
            assertTrue(closed.contains("[wsLou] This shop was closed by an administrator."), closed);
            assertFalse(closed.contains("* screen"), closed);
            assertTrue(block(session, new BlockPos(2, 64, 0)) == Blocks.f_50080_);
            assertTrue(session.host.clientLevel().m_8055_(new BlockPos(2, 64, 0)).m_60713_(Blocks.f_50080_));
            // Neither owner nor operator: destroy progress 0, and the shop stays.
            assertEquals(0.0f, MarketplaceRegistry.SHOP_BLOCK.get().m_5880_(session.host.server().overworld().m_8055_(AT),
                session.host.server().m_6846_().getPlayerByName("wsLou"), session.host.server().overworld(), AT));
            assertTrue(session.run("break wsLou 0 64 0").contains("* wsLou cannot break telverel:shop"));
            assertTrue(block(session, AT) == MarketplaceRegistry.SHOP_BLOCK.get());
            assertTrue(MarketplaceDBManager.isShopRegistered("minecraft:overworld", 0, 64, 0));
        }
    }

    private static MarketplaceShopBlockEntity shop(HostSession session, BlockPos pos) {
        // Reads the server's block entity; the client's copy is read separately where a test
        // checks syncing.
        return (MarketplaceShopBlockEntity) session.host.server().overworld().m_7702_(pos);
    }

    private static Block block(HostSession session, BlockPos pos) {
        return session.host.server().overworld().m_8055_(pos).m_60734_();
    }

    private static UUID uuid(HostSession session, String name) {
        return session.host.server().m_6846_().getPlayerByName(name).m_20148_();
    }

    private static MarketplaceShopMenu clientMenu() {
        // Returns the client player's open menu; the cast throws ClassCastException if another
        // kind of menu is open.
        return (MarketplaceShopMenu) Minecraft.m_91087_().f_91074_.f_36096_;
    }
}

/*
 * Runs GameHost.main as a whole program. A script of host lines is fed through standard input, the
 * world folder comes from the host.world system property, and standard output is captured. The
 * script makes a named shop, lists a diamond through the owner's screen, takes a screenshot and
 * quits. The test then checks the printed messages, the database file inside the world folder and
 * the size of the image.
 */
package com.telverel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gamehost.GameHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class HostTest {

    @Test
    void startCommandRunsTheExampleSessionFromStandardInput() throws Exception {
        Path world = Files.createTempDirectory("host-world");
        Path png = world.resolve("owner.png");
        // The clicks follow the owner's screen flow: select the warehouse slot, List Item, focus
        // the price box, type 20, Next, Confirm. The name after the tag count becomes the screen's
        // title.
        String session = String.join("\n",
            "join hta op", "join htb", "setblock 5 64 5 minecraft:obsidian", "give hta telverel:shop_tag 1 Hta Goods",
            "use hta 5 64 5", "deposit hta minecraft:diamond 5", "open hta 5 64 5",
            "click 120 96 1", "click 351 133", "click 310 185", "type 20", "click 260 215", "click 260 215",
            "screenshot " + png, "quit");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The real streams are kept so the finally block can restore them and clear the property
        // even if main throws.
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        System.setProperty("host.world", world.toString());
        System.setIn(new ByteArrayInputStream(session.getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            GameHost.main(new String[0]);
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
            System.clearProperty("host.world");
        }
        String out = printed.toString(StandardCharsets.UTF_8);
        // The 418x224 panel is centred in the 640x360 screen: (640 - 418) / 2 = 111 and (360 -
        // 224) / 2 = 68.
        assertTrue(out.contains("* screen Hta Goods opened: 640x360, panel at left 111 top 68, 418x224"), out);
        assertTrue(out.contains("[hta] Listed Diamond for 20 emerald."), out);
        // This message shows that main shut the server down after the quit line.
        assertTrue(out.contains("SQLite Database connection closed."), out);
        assertTrue(Files.exists(world.resolve("rpg_marketplace/marketplace_db.db")));
        BufferedImage image = ImageIO.read(png.toFile());
        // The screenshot is 1280x720, twice the 640x360 screen in each direction.
        assertEquals(1280, image.getWidth());
        assertEquals(720, image.getHeight());
    }
}

// Stand-in for the game's Minecraft client: the one client with its player, level, open screen,
// font and renderers. The host fills in the player, level and integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.MinecraftServer;

public class Minecraft {

    private static Minecraft instance;

    // The client's player (player).
    public LocalPlayer f_91074_;
    public ClientLevel level;
    // The open screen, or null.
    public Screen screen;
    // The font (font).
    public final Font f_91062_ = new Font();
    // The integrated server; the host sets it.
    public MinecraftServer singleplayerServer;
    // The window's size in GUI pixels.
    public int windowWidth = 640;
    public int windowHeight = 360;
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    // The one client (getInstance).
    public static Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    // The item renderer (getItemRenderer).
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    // The entity render dispatcher, which holds the camera (getEntityRenderDispatcher).
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    // Shows the screen, sized to the window, or closes the open one when given null.
    public void setScreen(Screen screen) {
        // Unlike the game, the replaced screen gets no removed() call, and null never brings up a
        // title or death screen.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, windowWidth, windowHeight);
        }
    }
}

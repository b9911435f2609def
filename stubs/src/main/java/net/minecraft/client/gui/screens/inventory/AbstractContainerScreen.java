// Stand-in for the game's AbstractContainerScreen: a screen showing a menu's slots on a centred
// panel. Slot clicks are played on the integrated server's copy of the menu, as the game does
// through its click packet.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {

    private static final int KEY_ESCAPE = 256;
    private static final int KEY_INVENTORY = 69;

    // The panel's size (imageWidth, imageHeight).
    public int f_97726_ = 176;
    public int f_97727_ = 166;
    // The panel's top left corner on the screen (leftPos, topPos).
    public int f_97735_;
    public int f_97736_;
    // The client's menu (menu).
    protected final T f_97732_;
    // The slot under the mouse at the last frame, or null (hoveredSlot).
    protected Slot f_97734_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    // Centres the panel on the screen (init).
    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    // Draws the panel, the slot items with the hovered slot lit, the labels, the widgets and the
    // stack on the mouse (render).
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        this.f_97734_ = null;
        for (Slot slot : f_97732_.f_38839_) {
            int x = f_97735_ + slot.f_40220_;
            int y = f_97736_ + slot.f_40221_;
            ItemStack stack = slot.m_7993_();
            graphics.m_280203_(stack, x, y);
            graphics.m_280370_(f_96547_, stack, x, y);
            if (isOver(slot, mouseX, mouseY)) {
                this.f_97734_ = slot;
                graphics.m_280509_(x, y, x + 16, y + 16, 0x80FFFFFF);
            }
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0.0f);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        ItemStack carried = f_97732_.getCarried();
        if (!carried.m_41619_()) {
            graphics.m_280203_(carried, mouseX - 8, mouseY - 8);
            graphics.m_280370_(f_96547_, carried, mouseX - 8, mouseY - 8);
        }
    }

    // Draws the panel behind the slots (renderBg).
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    // Draws the labels, relative to the panel's corner; the base draws the title (renderLabels).
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, title, 8, 6, 0x404040, false);
    }

    // Shows the hovered slot's item tooltip (renderTooltip).
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (f_97734_ != null && f_97734_.m_6657_()) {
            graphics.m_280666_(f_96547_, m_280553_(f_97734_.m_7993_()), mouseX, mouseY);
        }
    }

    // The tooltip lines for a stack: its name (getTooltipFromContainerItem).
    protected List<Component> m_280553_(ItemStack stack) {
        return List.of(stack.m_41786_());
    }

    // Widgets get the click first; otherwise the slot under the mouse is clicked on the server's
    // menu, with Shift and the left button making a quick move (mouseClicked).
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        Slot clicked = null;
        for (Slot slot : f_97732_.f_38839_) {
            if (isOver(slot, mouseX, mouseY)) {
                clicked = slot;
                break;
            }
        }
        // The game throws the carried stack when the click lands outside the panel; this stub
        // ignores clicks off the slots.
        if (clicked == null) {
            return false;
        }
        ServerPlayer serverPlayer = serverPlayer();
        if (serverPlayer != null && isOpenOnServer(serverPlayer)) {
            ClickType type = hasShiftDown() && button == 0 ? ClickType.QUICK_MOVE : ClickType.PICKUP;
            // The game also applies the click to the client's menu at once; here only the server's
            // menu changes.
            serverPlayer.f_36096_.m_150399_(clicked.f_40219_, button, type, serverPlayer);
        }
        return true;
    }

    // Escape and the inventory key close the menu, unless a focused widget takes the key
    // (keyPressed).
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (super.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        // The game matches the player's bound inventory key; this stub uses a fixed key code.
        if (keyCode == KEY_INVENTORY) {
            onClose();
            return true;
        }
        return false;
    }

    // Closing the screen closes the menu on both sides.
    @Override
    public void onClose() {
        minecraft.f_91074_.closeContainer();
    }

    private boolean isOver(Slot slot, double mouseX, double mouseY) {
        int x = f_97735_ + slot.f_40220_;
        int y = f_97736_ + slot.f_40221_;
        return mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
    }

    // The integrated server's player for this client, or null.
    private ServerPlayer serverPlayer() {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.singleplayerServer == null) {
            return null;
        }
        return minecraft.singleplayerServer.m_6846_().m_11259_(player.m_20148_());
    }

    // Whether the server player has this screen's menu open.
    private boolean isOpenOnServer(ServerPlayer serverPlayer) {
        return serverPlayer.f_36096_ != null && serverPlayer.f_36096_.f_38840_ == f_97732_.f_38840_;
    }
}

// Stand-in for the game's AbstractWidget: a rectangle on a screen that can be drawn, clicked,
// focused and typed into.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {

    // Whether the widget reacts to input (active).
    public boolean f_93623_ = true;
    // Whether the widget is drawn and reacts to input (visible).
    public boolean f_93624_ = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    // Sets the label (setMessage).
    public void m_93666_(Component message) {
        this.message = message;
    }

    // Sets the left edge (setX).
    public void m_252865_(int x) {
        this.x = x;
    }

    // Sets the top edge (setY).
    public void m_253211_(int y) {
        this.y = y;
    }

    // Sets the width (setWidth).
    public void m_93674_(int width) {
        this.width = width;
    }

    // Gives or takes away keyboard focus (setFocused).
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    // Whether the widget has keyboard focus (isFocused).
    public boolean m_93696_() {
        return focused;
    }

    // Draws the widget while it is visible (render).
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) {
            renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    // Takes a left click inside a visible, active widget and runs its action (mouseClicked).
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93624_ && f_93623_ && button == 0 && isMouseOver(mouseX, mouseY)) {
            // Unlike the game, no click sound is played.
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    // What a click does; widgets with an action override it.
    protected void onClick(double mouseX, double mouseY) {
    }

    // A key press; the base widget takes none (keyPressed).
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    // A typed character; the base widget takes none (charTyped).
    public boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // The game also requires the widget to be active and visible here; this stub checks only
        // the bounds.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}

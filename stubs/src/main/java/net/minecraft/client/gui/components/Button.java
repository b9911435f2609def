// Stand-in for the game's Button: a labelled box that runs its action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    // Starts a button with its label and action (builder).
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // An inactive button is darker, and the one under the mouse gets a white frame.
        boolean hovered = f_93623_ && isMouseOver(mouseX, mouseY);
        // The game draws a textured button; this stub draws two plain fills for the frame and
        // face.
        graphics.m_280509_(x, y, x + width, y + height, hovered ? 0xFFFFFFFF : 0xFF000000);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, message, x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    // What a button does when pressed.
    @FunctionalInterface
    public interface OnPress {

        void onPress(Button button);
    }

    // Collects a button's bounds before it is made.
    public static class Builder {

        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        // Sets the position and size (bounds).
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        // Makes the button (build).
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}

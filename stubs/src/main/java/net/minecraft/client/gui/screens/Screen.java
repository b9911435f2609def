// Stand-in for the game's Screen: a GUI page with widgets that gets the mouse and keyboard input
// while it is open.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {

    private static final int KEY_ESCAPE = 256;

    // Whether Shift is held; the host sets it for shift-clicks.
    public static boolean shiftDown;

    public final Component title;
    // The screen's size in GUI pixels (width, height).
    public int f_96543_;
    public int f_96544_;
    // The font (font).
    public Font f_96547_;
    public Minecraft minecraft;
    // Widgets that get input, in the order they were added.
    private final List<AbstractWidget> children = new ArrayList<>();
    // Widgets that are also drawn.
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public static boolean hasShiftDown() {
        return shiftDown;
    }

    // Opens the screen at the given size: forgets the old widgets and lets the screen add its own.
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        m_7856_();
    }

    // Adds the screen's widgets (init); the base screen has none.
    protected void m_7856_() {
    }

    // Adds a widget that is drawn and gets input (addRenderableWidget).
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    // Adds a widget that gets input only; the screen draws it itself (addWidget).
    protected <T extends AbstractWidget> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    // Draws the drawn widgets (render).
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : renderables) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    // Darkens the whole screen behind the GUI (renderBackground).
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    // Offers the click to each widget in turn; the first that takes it gets the focus
    // (mouseClicked).
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : children) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                for (AbstractWidget other : children) {
                    if (other != widget) {
                        other.m_93692_(false);
                    }
                }
                widget.m_93692_(true);
                return true;
            }
        }
        return false;
    }

    // Escape closes the screen; other keys go to the focused widget (keyPressed).
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The game asks shouldCloseOnEsc first and moves focus with Tab; this stub does neither.
        if (keyCode == KEY_ESCAPE) {
            onClose();
            return true;
        }
        AbstractWidget focused = focusedWidget();
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    // A typed character goes to the focused widget (charTyped).
    public boolean m_5534_(char codePoint, int modifiers) {
        AbstractWidget focused = focusedWidget();
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    // The base screen does not scroll (mouseScrolled).
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The game passes the scroll to the widget under the mouse; this stub drops it.
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    // The widget with the keyboard focus, whether the screen or the code gave it.
    private AbstractWidget focusedWidget() {
        for (AbstractWidget widget : children) {
            if (widget.m_93696_()) {
                return widget;
            }
        }
        return null;
    }
}

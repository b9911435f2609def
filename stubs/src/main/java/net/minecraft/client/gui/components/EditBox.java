// Stand-in for the game's EditBox: a one-line text field that takes typed characters at the end
// and Backspace while it is visible and focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {

    private static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    // Sets the longest text allowed and cuts the current text to it (setMaxLength).
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
    }

    // Whether the box is drawn with its frame (setBordered).
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    // Replaces the text, cut to the maximum length (setValue).
    public void m_94144_(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    // The text (getValue).
    public String m_94155_() {
        return value;
    }

    // Shows or hides the box (setVisible).
    public void m_94194_(boolean visible) {
        this.f_93624_ = visible;
    }

    // Whether the box is shown (isVisible).
    public boolean m_94213_() {
        return f_93624_;
    }

    // Appends a typed character while the box is visible, focused and not full (charTyped).
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!f_93624_ || !m_93696_()) {
            return false;
        }
        // Control characters and the format sign are not text.
        if (Character.isISOControl(codePoint) || codePoint == '§') {
            return false;
        }
        if (value.length() < maxLength) {
            // The game inserts at the cursor; this stub has no cursor and always appends.
            value = value + codePoint;
        }
        return true;
    }

    // Backspace removes the last character of a visible, focused box. Other keys are not taken
    // here: their characters come through charTyped (keyPressed).
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The game also handles Delete, the arrows, Home, End and clipboard keys; this stub takes
        // only Backspace.
        if (!f_93624_ || !m_93696_() || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
        }
        return true;
    }

    // A click inside the visible box is taken; the caller or the screen gives the focus
    // (mouseClicked).
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return f_93624_ && isMouseOver(mouseX, mouseY);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textX = x;
        int textY = y;
        int room = width;
        if (bordered) {
            graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
            textX = x + 4;
            textY = y + (height - 8) / 2;
            room = width - 8;
        }
        String cursor = m_93696_() ? "_" : "";
        // When the text is too long, its end is shown, since typing happens there.
        String shown = value;
        while (!shown.isEmpty() && font.m_92852_(shown + cursor) > room) {
            shown = shown.substring(1);
        }
        graphics.m_280056_(font, shown + cursor, textX, textY, 0xFFE0E0E0, true);
    }
}

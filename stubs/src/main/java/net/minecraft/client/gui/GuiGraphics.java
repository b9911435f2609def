// Stand-in for the game's GuiGraphics: draws screens into a java.awt BufferedImage at a whole-number
// scale (one GUI pixel is scale x scale image pixels), so the host can save a frame as PNG.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class GuiGraphics {

    // GUI pixels from the top of a line of text to its baseline.
    private static final int BASELINE = 7;

    private final BufferedImage image;
    private final int scale;
    private final Graphics2D g;
    private final java.awt.Font awtFont;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(BufferedImage image, int scale) {
        if (scale < 1) {
            throw new IllegalArgumentException("scale must be at least 1");
        }
        this.image = image;
        this.scale = scale;
        this.g = image.createGraphics();
        this.g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The monospaced font is sized so that one character advances Font.CHAR_WIDTH GUI pixels,
        // which keeps the drawn text as wide as Font.width says.
        java.awt.Font probe = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10 * scale);
        int advance = Math.max(1, g.getFontMetrics(probe).charWidth('M'));
        this.awtFont = probe.deriveFont(10f * scale * Font.CHAR_WIDTH * scale / advance);
        this.g.setFont(awtFont);
    }

    // Makes a picture for a GUI of width x height GUI pixels, filled with an opaque backdrop that
    // stands for the world behind the screen.
    public static GuiGraphics create(int guiWidth, int guiHeight, int scale) {
        BufferedImage image = new BufferedImage(guiWidth * scale, guiHeight * scale, BufferedImage.TYPE_INT_ARGB);
        Graphics2D backdrop = image.createGraphics();
        backdrop.setColor(new Color(0xFF5A6E8C, true));
        backdrop.fillRect(0, 0, image.getWidth(), image.getHeight());
        backdrop.dispose();
        return new GuiGraphics(image, scale);
    }

    // The picture drawn so far, e.g. for javax.imageio.ImageIO.write(graphics.image(), "png", file).
    public BufferedImage image() {
        return image;
    }

    // The pose; its x and y translation move everything drawn afterwards (pose).
    public PoseStack m_280168_() {
        return pose;
    }

    // Fills the rectangle between the two corners, blending by the colour's alpha (fill).
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        fillGui(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), argb);
    }

    // Draws a string and returns the x where it ends (drawString).
    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        String plain = Font.stripFormatting(text);
        if (shadow) {
            drawText(plain, x + 1, y + 1, shadowOf(colour));
        }
        drawText(plain, x, y, colour);
        // The game returns one more than this when a shadow is drawn; this stub leaves the shadow
        // out of the end x.
        return x + font.m_92852_(plain);
    }

    // Draws a component's text and returns the x where it ends (drawString).
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, colour, shadow);
    }

    // Draws a string with its shadow, centred on x (drawCenteredString).
    public void m_280137_(Font font, String text, int centreX, int y, int colour) {
        m_280056_(font, text, centreX - font.m_92852_(text) / 2, y, colour, true);
    }

    // Draws a component's text with its shadow, centred on x (drawCenteredString).
    public void m_280653_(Font font, Component text, int centreX, int y, int colour) {
        m_280137_(font, text.getString(), centreX, y, colour);
    }

    // Draws an item as a 14 x 14 square in the middle of its 16 x 16 cell, in a colour taken from
    // its registry id, with a darker 1 px border and the first letter of its name (renderItem).
    // Like a game sprite it leaves the cell's edge clear, so what was drawn under it shows there.
    public void m_280203_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        String key = id == null ? "?" : id.toString();
        int hash = key.hashCode();
        // The low bits of the hash give the colour, lifted so that no item is near black.
        int rgb = (hash & 0xFFFFFF) | 0x404040;
        int r = (rgb >> 16) & 0xFF;
        int gr = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int border = 0xFF000000 | (r * 6 / 10) << 16 | (gr * 6 / 10) << 8 | (b * 6 / 10);
        fillGui(x + 1, y + 1, x + 15, y + 15, border);
        fillGui(x + 2, y + 2, x + 14, y + 14, 0xFF000000 | rgb);
        String path = id == null ? "?" : id.getPath();
        if (!path.isEmpty()) {
            // Dark letters go on light squares and light letters on dark ones.
            int brightness = (r * 299 + gr * 587 + b * 114) / 1000;
            drawText(path.substring(0, 1).toUpperCase(java.util.Locale.ROOT), x + 5, y + 4, brightness > 140 ? 0xFF202020 : 0xFFF0F0F0);
        }
    }

    // Draws the stack's count at the bottom right of the item when it is above 1
    // (renderItemDecorations).
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_() || stack.m_41613_() <= 1) {
            return;
        }
        String count = String.valueOf(stack.m_41613_());
        m_280056_(font, count, x + 17 - font.m_92852_(count), y + 9, 0xFFFFFF, true);
    }

    // Draws a dark box holding the lines next to the mouse, kept inside the GUI
    // (renderComponentTooltip).
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        int width = 0;
        for (Component line : lines) {
            width = Math.max(width, font.m_92852_(line));
        }
        // The first line stands 2 px apart from the others, as a title.
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int guiWidth = image.getWidth() / scale;
        int guiHeight = image.getHeight() / scale;
        int left = mouseX + 12;
        int top = mouseY - 12;
        if (left + width + 4 > guiWidth) {
            left = Math.max(4, mouseX - 16 - width);
        }
        if (top + height + 4 > guiHeight) {
            top = guiHeight - height - 4;
        }
        top = Math.max(4, top);
        fillGui(left - 3, top - 4, left + width + 3, top + height + 4, 0xF0100010);
        fillGui(left - 4, top - 3, left + width + 4, top + height + 3, 0xF0100010);
        fillGui(left - 3, top - 3, left + width + 3, top - 2, 0xFF5000FF);
        fillGui(left - 3, top + height + 2, left + width + 3, top + height + 3, 0xFF28007F);
        fillGui(left - 3, top - 2, left - 2, top + height + 2, 0xFF3C00BF);
        fillGui(left + width + 2, top - 2, left + width + 3, top + height + 2, 0xFF3C00BF);
        int lineY = top;
        for (int i = 0; i < lines.size(); i++) {
            m_280614_(font, lines.get(i), left, lineY, 0xFFFFFFFF, true);
            lineY += i == 0 ? 12 : 10;
        }
    }

    // Fills a rectangle given in GUI pixels, moved by the pose's translation.
    private void fillGui(int x1, int y1, int x2, int y2, int argb) {
        if ((argb >>> 24) == 0) {
            return;
        }
        // Only the pose's translation is used here; the game applies the whole matrix, so a scaled
        // or rotated pose lands elsewhere there.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        int left = toPixels(x1 + matrix.m30());
        int top = toPixels(y1 + matrix.m31());
        int right = toPixels(x2 + matrix.m30());
        int bottom = toPixels(y2 + matrix.m31());
        if (right <= left || bottom <= top) {
            return;
        }
        g.setColor(new Color(argb, true));
        g.fillRect(left, top, right - left, bottom - top);
    }

    // Draws text without format codes with its top left at (x, y) in GUI pixels, one character
    // every Font.CHAR_WIDTH pixels.
    private void drawText(String plain, int x, int y, int colour) {
        // As in the game, a colour without alpha is drawn opaque.
        if ((colour >>> 24) == 0) {
            // The game also makes alpha 1 to 3 opaque (it masks with 0xFC000000); here only alpha
            // 0 is changed.
            colour |= 0xFF000000;
        }
        Matrix4f matrix = pose.m_85850_().m_252922_();
        int left = toPixels(x + matrix.m30());
        int baseline = toPixels(y + BASELINE + matrix.m31());
        g.setColor(new Color(colour, true));
        int column = 0;
        for (int i = 0; i < plain.length(); i += Character.charCount(plain.codePointAt(i))) {
            int codePoint = plain.codePointAt(i);
            String glyph = awtFont.canDisplay(codePoint) ? new String(Character.toChars(codePoint)) : "?";
            g.drawString(glyph, left + column * Font.CHAR_WIDTH * scale, baseline);
            column++;
        }
    }

    // The shadow colour is the text colour at a quarter of its brightness, as in the game.
    private static int shadowOf(int colour) {
        int alpha = (colour >>> 24) == 0 ? 0xFF000000 : colour & 0xFF000000;
        return alpha | ((colour & 0xFCFCFC) >> 2);
    }

    private int toPixels(float guiUnits) {
        return Math.round(guiUnits * scale);
    }
}

// Stand-in for the game's Font: every character is 6 GUI pixels wide and a line is 9 high;
// drawInBatch records the text and where it lands instead of drawing glyphs.
package net.minecraft.client.gui;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {

    public static final int CHAR_WIDTH = 6;
    public static final int LINE_HEIGHT = 9;

    // Removes the "§x" formatting codes, which take no room and are not drawn.
    public static String stripFormatting(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                i++;
            } else if (c != '§') {
                out.append(c);
            }
        }
        return out.toString();
    }

    // Width of a string in GUI pixels (width); a surrogate pair counts as one character.
    public int m_92852_(String text) {
        String plain = stripFormatting(text);
        return plain.codePointCount(0, plain.length()) * CHAR_WIDTH;
    }

    // Width of a component's text in GUI pixels (width).
    public int m_92852_(Component text) {
        return m_92852_(text.getString());
    }

    // The longest start of the text that fits in the width (plainSubstrByWidth).
    public String m_92834_(String text, int maxWidth) {
        int used = 0;
        int end = 0;
        while (end < text.length()) {
            char c = text.charAt(end);
            if (c == '§' && end + 1 < text.length()) {
                // A formatting code takes no room, so it is kept with the text after it.
                end += 2;
                continue;
            }
            if (used + CHAR_WIDTH > maxWidth) {
                break;
            }
            used += CHAR_WIDTH;
            end += Character.charCount(text.codePointAt(end));
        }
        return text.substring(0, end);
    }

    // Records `text "<string>" at (x, y, z)`, the point (x, y, 0) moved by the pose (drawInBatch),
    // and returns the x where the text ends.
    public int m_272077_(Component text, float x, float y, int colour, boolean shadow, Matrix4f pose, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        String plain = stripFormatting(text.getString());
        Vector3f at = pose.transformPosition(new Vector3f(x, y, 0.0f));
        buffers.record("text \"" + plain + "\" at (" + number(at.x) + ", " + number(at.y) + ", " + number(at.z) + ")");
        // The game's drawInBatch adds 1 to this end x when a shadow is drawn; this stub never
        // does.
        return (int) x + m_92852_(plain);
    }

    // Two decimals with a dot; a tiny negative value prints as 0.00 rather than -0.00.
    private static String number(float value) {
        String text = String.format(Locale.ROOT, "%.2f", value);
        return text.equals("-0.00") ? "0.00" : text;
    }

    // How text in the world is layered against what is behind it.
    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}

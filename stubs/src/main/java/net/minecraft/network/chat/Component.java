// Stand-in for the game's Component: literal or translatable text; getString() looks keys up in the lang files.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.locale.Language;

/**
 * Equality is identity in this stub; the game's components compare equal when contents, style and
 * siblings match.
 */
public class Component {
    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component m_237113_(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component m_237115_(String key) {
        return new Component(null, key, new Object[0]);
    }

    public static Component m_237110_(String key, Object... args) {
        return new Component(null, key, args);
    }

    public String getString() {
        return key == null ? text : Language.format(key, args);
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" : "translation{" + key + ", " + Arrays.toString(args) + "}";
    }
}

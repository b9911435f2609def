// Stand-in for the game's GameRules: rules registered by name with a type and default; each GameRules holds values.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    private static final Map<Key<?>, Type<?>> TYPES = new HashMap<>();
    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name);
        // Registering a name twice replaces the earlier rule here; the game throws an
        // IllegalStateException instead.
        KEYS.put(name, key);
        TYPES.put(key, type);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> TYPES.get(k).factory.get());
    }

    public int m_46215_(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    /**
     * Sets a rule from its text form, as the gamerule command does.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void set(String name, String value) {
        Key key = KEYS.get(name);
        if (key == null) {
            throw new IllegalArgumentException("Unknown game rule " + name);
        }
        getRule(key).parse(value);
    }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String name;

        Key(String name) {
            this.name = name;
        }

        public String getId() { return name; }
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected abstract void parse(String text);
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> m_46312_(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        public int get() { return value; }

        @Override
        protected void parse(String text) {
            // Bad text throws NumberFormatException here; the game logs a warning and sets the
            // rule to 0.
            this.value = Integer.parseInt(text);
        }
    }
}

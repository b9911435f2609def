// Stand-in for the game's CompoundTag: a named map of values whose typed getters answer a default when a key is absent.
package net.minecraft.nbt;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128359_(String key, String value) { values.put(key, value); }
    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }

    public void m_128405_(String key, int value) { values.put(key, value); }
    /**
     * Each getter here accepts only the exact type its setter stores; the game's numeric getters
     * convert any stored number instead of answering 0.
     */
    public int m_128451_(String key) { return values.get(key) instanceof Integer i ? i : 0; }

    public void m_128356_(String key, long value) { values.put(key, value); }
    public long m_128454_(String key) { return values.get(key) instanceof Long l ? l : 0L; }

    public void m_128379_(String key, boolean value) { values.put(key, value); }
    public boolean m_128471_(String key) { return values.get(key) instanceof Boolean b && b; }

    public void m_128362_(String key, UUID value) { values.put(key, value); }
    /**
     * A missing key gives null in this stub, whereas the game fails when reading an absent UUID.
     */
    public UUID m_128342_(String key) { return (UUID) values.get(key); }
    public boolean m_128403_(String key) { return values.get(key) instanceof UUID; }

    public void m_128365_(String key, CompoundTag value) { values.put(key, value); }
    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    public boolean isEmpty() { return values.isEmpty(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag t ? t.copy() : value));
        return copy;
    }

    /**
     * Writes each entry as a type byte, the key and the value; a zero byte ends the tag.
     */
    public void write(ByteBuf buf) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            // These type numbers and the four-byte string lengths with plain UTF-8 are this stub's
            // own; the game's NBT uses other type ids, a two-byte length and modified UTF-8.
            int type = v instanceof String ? 1 : v instanceof Integer ? 2 : v instanceof Long ? 3 : v instanceof Boolean ? 4 : v instanceof UUID ? 5 : 6;
            buf.writeByte(type);
            writeString(buf, e.getKey());
            switch (type) {
                case 1 -> writeString(buf, (String) v);
                case 2 -> buf.writeInt((Integer) v);
                case 3 -> buf.writeLong((Long) v);
                case 4 -> buf.writeBoolean((Boolean) v);
                case 5 -> buf.writeLong(((UUID) v).getMostSignificantBits()).writeLong(((UUID) v).getLeastSignificantBits());
                default -> ((CompoundTag) v).write(buf);
            }
        }
        buf.writeByte(0);
    }

    public static CompoundTag read(ByteBuf buf) {
        CompoundTag tag = new CompoundTag();
        for (int type = buf.readByte(); type != 0; type = buf.readByte()) {
            String key = readString(buf);
            tag.values.put(key, switch (type) {
                case 1 -> readString(buf);
                case 2 -> buf.readInt();
                case 3 -> buf.readLong();
                case 4 -> buf.readBoolean();
                case 5 -> new UUID(buf.readLong(), buf.readLong());
                default -> read(buf);
            });
        }
        return tag;
    }

    private static void writeString(ByteBuf buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    private static String readString(ByteBuf buf) {
        byte[] bytes = new byte[buf.readInt()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && values.equals(t.values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}

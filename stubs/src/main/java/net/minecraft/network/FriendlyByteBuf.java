// Stand-in for the game's FriendlyByteBuf: a netty ByteBuf with strings, block positions and item stacks on top.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long value) { source.writeLong(value); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }
    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf m_130070_(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // A four-byte int length in this stub; the game writes a VarInt length and refuses strings
        // over its maximum.
        source.writeInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130277_() {
        byte[] bytes = new byte[source.readInt()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf m_130064_(BlockPos pos) {
        // Three ints here; the game packs the position into a single long.
        source.writeInt(pos.m_123341_()).writeInt(pos.m_123342_()).writeInt(pos.m_123343_());
        return this;
    }

    public BlockPos m_130135_() {
        return new BlockPos(source.readInt(), source.readInt(), source.readInt());
    }

    /**
     * An item travels as a presence flag, then its id, count and optional tag.
     */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        source.writeBoolean(!stack.m_41619_());
        if (!stack.m_41619_()) {
            // The game sends a numeric item id and a one-byte count instead.
            m_130070_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
            source.writeInt(stack.m_41613_());
            source.writeBoolean(stack.getTag() != null);
            if (stack.getTag() != null) {
                stack.getTag().write(source);
            }
        }
        return this;
    }

    public ItemStack m_130267_() {
        if (!source.readBoolean()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(m_130277_())), source.readInt());
        if (source.readBoolean()) {
            stack.setTag(CompoundTag.read(source));
        }
        return stack;
    }
}

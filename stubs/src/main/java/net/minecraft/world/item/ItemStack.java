// Stand-in for the game's ItemStack: an item, a count and an optional tag holding the custom name.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41774_(int amount) { this.count -= amount; }
    public void grow(int amount) { this.count += amount; }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public int m_41741_() { return m_41720_().m_41459_(); }

    public CompoundTag getTag() { return tag; }
    public void setTag(CompoundTag tag) { this.tag = tag; }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    /**
     * Takes up to the amount off this stack as a new stack with the same tag.
     */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_41777_();
        part.count = taken;
        this.count -= taken;
        return part;
    }

    public boolean m_41788_() {
        return tag != null && tag.m_128469_("display").m_128441_("Name");
    }

    /**
     * The game stores the name as a JSON text component and parses it back; this stub stores and
     * shows the plain string.
     */
    public Component m_41786_() {
        return m_41788_() ? Component.m_237113_(tag.m_128469_("display").m_128461_("Name")) : m_41720_().getDescription();
    }

    public void setHoverName(String name) {
        if (tag == null) {
            tag = new CompoundTag();
        }
        CompoundTag display = tag.m_128469_("display");
        display.m_128359_("Name", name);
        tag.m_128365_("display", display);
    }

    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", BuiltInRegistries.f_257033_.m_7981_(m_41720_()).toString());
        // Count is written as an int here; the game writes it as a byte.
        out.m_128405_("Count", m_41613_());
        if (tag != null) {
            out.m_128365_("tag", tag.copy());
        }
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(in.m_128461_("id"))), in.m_128451_("Count"));
        if (in.m_128441_("tag")) {
            stack.tag = in.m_128469_("tag").copy();
        }
        return stack.m_41619_() ? f_41583_ : stack;
    }

    /**
     * Same item and equal tags; a missing tag and an empty one count as equal.
     */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.m_41720_() != b.m_41720_()) {
            return false;
        }
        // The game compares the tags as they are, so there a null tag and an empty one differ.
        CompoundTag ta = a.tag == null || a.tag.isEmpty() ? null : a.tag;
        CompoundTag tb = b.tag == null || b.tag.isEmpty() ? null : b.tag;
        return Objects.equals(ta, tb);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}

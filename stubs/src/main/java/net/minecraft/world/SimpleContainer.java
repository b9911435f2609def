// Stand-in for the game's SimpleContainer: a fixed number of slots held in a list; every set reports a change.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() { return items.size(); }

    @Override
    public ItemStack m_8020_(int slot) { return items.get(slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Unlike the game, oversized counts stay unclamped.
        items.set(slot, stack);
        m_6596_();
    }

    /**
     * Nothing listens to a plain container; subclasses hook their saving in here.
     */
    @Override
    public void m_6596_() {
    }
}

// Stand-in for the game's Slot: one container slot placed in a menu at x, y.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack m_7993_() { return container.m_8020_(slot); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    public int m_150661_() { return slot; }

    public boolean m_5857_(ItemStack stack) { return true; }
    public boolean m_8010_(Player player) { return true; }

    public void set(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_269060_(ItemStack stack) { set(stack); }
    public void m_6654_() { container.m_6596_(); }
    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(container.getMaxStackSize(), stack.m_41741_());
    }

    public ItemStack remove(int amount) { return container.removeItem(slot, amount); }
}

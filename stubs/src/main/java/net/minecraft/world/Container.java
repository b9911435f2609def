// Stand-in for the game's Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    void m_6596_();

    default int getMaxStackSize() {
        return 64;
    }

    /**
     * Splits up to the amount off the stack in the slot, emptying the slot when nothing is left.
     */
    default ItemStack removeItem(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) {
            return net.minecraft.world.item.ItemStack.f_41583_;
        }
        ItemStack taken = stack.split(amount);
        if (stack.m_41619_()) {
            m_6836_(slot, net.minecraft.world.item.ItemStack.f_41583_);
        } else {
            m_6596_();
        }
        return taken;
    }
}

// Stand-in for the game's player Inventory: 36 main slots (0-8 the hotbar), 4 armour and 1 offhand, 41 in all.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player f_35978_;
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(41, ItemStack.f_41583_);
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    @Override
    public int m_6643_() { return items.size(); }

    @Override
    public ItemStack m_8020_(int slot) { return items.get(slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }

    /**
     * The inventory is saved with its player, so a change needs no bookkeeping of its own.
     */
    @Override
    public void m_6596_() {
    }

    public ItemStack getSelected() { return items.get(selected); }

    /**
     * Stacks into matching main slots first, then fills empty ones; the given stack shrinks by what was taken.
     * Returns true when any of it was taken.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int before = stack.m_41613_();
        // The game first tops up the selected and offhand stacks; here only slots 0-35 are tried,
        // in order.
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
                ItemStack here = items.get(i);
                if (pass == 0 && !here.m_41619_() && ItemStack.m_150942_(here, stack)) {
                    int moved = Math.min(stack.m_41613_(), here.m_41741_() - here.m_41613_());
                    if (moved > 0) {
                        here.grow(moved);
                        stack.m_41774_(moved);
                    }
                } else if (pass == 1 && here.m_41619_()) {
                    items.set(i, stack.split(Math.min(stack.m_41613_(), stack.m_41741_())));
                }
            }
        }
        return stack.m_41613_() < before;
    }

    public Component m_5446_() {
        return Component.m_237115_("container.inventory");
    }
}

// Stand-in for the game's AbstractContainerMenu: slots, the carried stack, clicks (pickup, place, shift-click),
// and keeping the client's copy of the menu in step with the server's.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    public final int f_38840_;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    public ItemStack getCarried() { return carried; }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public abstract ItemStack m_7648_(Player player, int slotIndex);

    public abstract boolean m_6875_(Player player);

    /**
     * Moves the stack into slots [from, to): first onto matching stacks, then into empty slots that accept it.
     * Returns true when any of it moved.
     */
    protected boolean m_38903_(ItemStack stack, int from, int to, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int n = 0; n < to - from && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? to - 1 - n : from + n);
                ItemStack here = slot.m_7993_();
                if (!slot.m_5857_(stack)) {
                    continue;
                }
                if (pass == 0 && !here.m_41619_() && ItemStack.m_150942_(here, stack)) {
                    int amount = Math.min(stack.m_41613_(), slot.getMaxStackSize(here) - here.m_41613_());
                    if (amount > 0) {
                        here.grow(amount);
                        stack.m_41774_(amount);
                        slot.m_6654_();
                        moved = true;
                    }
                } else if (pass == 1 && here.m_41619_()) {
                    slot.set(stack.split(slot.getMaxStackSize(stack)));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /**
     * A pickup click takes, places, merges or swaps between the slot and the carried stack; button 1 takes half
     * or places one. A quick move repeats the menu's shift-click rule while it keeps moving the same item.
     */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // The game treats -999 as a click outside the menu that drops the carried stack; here it
        // does nothing.
        if (slotId < 0 || slotId >= f_38839_.size()) {
            return;
        }
        Slot slot = f_38839_.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) {
                return;
            }
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && slot.m_7993_().m_41720_() == moved.m_41720_()) {
                moved = m_7648_(player, slotId);
            }
            return;
        }
        // SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL do nothing here, unlike the game.
        if (clickType != ClickType.PICKUP) {
            return;
        }
        ItemStack here = slot.m_7993_();
        if (here.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int amount = Math.min(button == 0 ? carried.m_41613_() : 1, slot.getMaxStackSize(carried));
                slot.set(carried.split(amount));
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                ItemStack taken = slot.remove(button == 0 ? here.m_41613_() : (here.m_41613_() + 1) / 2);
                carried = taken;
                slot.m_142406_(player, taken);
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(here, carried)) {
                    int amount = Math.min(button == 0 ? carried.m_41613_() : 1, slot.getMaxStackSize(here) - here.m_41613_());
                    if (amount > 0) {
                        here.grow(amount);
                        carried.m_41774_(amount);
                        slot.m_6654_();
                    }
                } else if (carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = here;
                    slot.set(carried);
                    carried = old;
                }
            }
        }
        if (carried.m_41619_()) {
            carried = ItemStack.f_41583_;
        }
    }

    /**
     * Joins the client's copy of this menu; it then gets every slot's contents now and after each change.
     */
    public void setRemote(AbstractContainerMenu clientMenu) {
        this.remote = clientMenu;
        m_38946_();
    }

    public void m_38946_() {
        if (remote == null) {
            return;
        }
        for (int i = 0; i < f_38839_.size() && i < remote.f_38839_.size(); i++) {
            ItemStack here = f_38839_.get(i).m_7993_();
            Slot there = remote.f_38839_.get(i);
            if (here.m_41613_() != there.m_7993_().m_41613_() || !ItemStack.m_150942_(here, there.m_7993_())) {
                there.set(here.m_41777_());
            }
        }
        remote.carried = carried.m_41777_();
    }

    /**
     * Gives a carried stack back to the player's inventory when the menu closes on the server.
     */
    public void m_6877_(Player player) {
        if (!player.m_9236_().f_46443_ && !carried.m_41619_()) {
            // Whatever does not fit is lost, where the game drops it at the player.
            player.m_150109_().m_36054_(carried);
            carried = ItemStack.f_41583_;
        }
        remote = null;
    }
}

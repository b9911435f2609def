// Stand-in for the game's Player: inventory, open menu, permission level and the chat that system messages go to.
package net.minecraft.world.entity.player;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    /**
     * Where every player's messages are shown; the host prints them as "[name] text".
     */
    public static Consumer<String> chat = System.out::println;

    private final Inventory inventory = new Inventory(this);
    /**
     * Null when no menu is open; the game holds the inventory menu instead.
     */
    public AbstractContainerMenu f_36096_;
    public int permissionLevel;

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public Inventory m_150109_() { return inventory; }

    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    public void m_213846_(Component message) {
        chat.accept("[" + name + "] " + message.getString());
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    public abstract void closeContainer();
}

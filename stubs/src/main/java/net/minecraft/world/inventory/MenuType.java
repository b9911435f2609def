// Stand-in for the game's MenuType: makes the client's copy of a menu from the data the server sent.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    private final Factory<T> factory;

    public MenuType(Factory<T> factory) {
        this.factory = factory;
    }

    public T create(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        return factory.create(containerId, inventory, buf);
    }

    public interface Factory<T> {
        T create(int containerId, Inventory inventory, FriendlyByteBuf buf);
    }
}

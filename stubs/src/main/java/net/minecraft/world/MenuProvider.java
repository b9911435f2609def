// Stand-in for the game's MenuProvider: something that names and makes a menu for a player.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuProvider {
    AbstractContainerMenu m_7208_(int syncId, Inventory inventory, Player player);

    Component m_5446_();
}

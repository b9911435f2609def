// Stand-in for Architectury's ExtendedMenuProvider: a menu provider that writes extra data for the client's menu.
package dev.architectury.registry.menu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.MenuProvider;

public interface ExtendedMenuProvider extends MenuProvider {
    void saveExtraData(FriendlyByteBuf buf);
}

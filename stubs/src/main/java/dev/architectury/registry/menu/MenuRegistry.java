// Stand-in for Architectury's MenuRegistry: menu types built from extra data, and opening such a menu: the server
// menu from the provider, then, for the player on screen, the client menu and its screen from the provider's data.
package dev.architectury.registry.menu;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuRegistry {
    public static <T extends AbstractContainerMenu> MenuType<T> ofExtended(MenuType.Factory<T> factory) {
        return new MenuType<>(factory);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openExtendedMenu(ServerPlayer player, ExtendedMenuProvider provider) {
        LocalPlayer client = Minecraft.m_91087_().f_91074_;
        boolean onScreen = client != null && client.m_20148_().equals(player.m_20148_());
        if (onScreen) {
            client.closeContainer();
        } else {
            player.closeContainer();
        }
        int containerId = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(containerId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        player.f_36096_ = menu;
        // Architectury sends this data to the client in a packet; here the client menu reads the
        // same buffer in the same process.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        provider.saveExtraData(buf);
        if (onScreen) {
            MenuType type = menu.getType();
            AbstractContainerMenu clientMenu = type.create(containerId, client.m_150109_(), buf);
            client.f_36096_ = clientMenu;
            menu.setRemote(clientMenu);
            Minecraft.m_91087_().setScreen(MenuScreens.create(type, clientMenu, client.m_150109_(), provider.m_5446_()));
        }
    }
}

// Stand-in for the game's MenuScreens: which screen the client opens for each menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> CONSTRUCTORS = new HashMap<>();

    // Registers the screen made for a menu type (register).
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        // A second registration replaces the first here, whereas the game throws on a duplicate.
        CONSTRUCTORS.put(type, constructor);
    }

    // Makes the screen registered for the menu's type, or null when there is none.
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> Screen create(MenuType<T> type, T menu, Inventory inventory, Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) CONSTRUCTORS.get(type);
        return constructor == null ? null : constructor.create(menu, inventory, title);
    }

    public static boolean isRegistered(MenuType<?> type) {
        return CONSTRUCTORS.containsKey(type);
    }

    // Makes a screen for a menu.
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {

        U create(T menu, Inventory inventory, Component title);
    }
}

// Stand-in for the warehouse mod's GUI themes: one default theme in the game's greys.
package com.rpgwarehouse.storage.client;

import java.util.HashMap;
import java.util.Map;

public final class WarehouseTheme {
    public static final WarehouseTheme DEFAULT = new WarehouseTheme("default");
    private static final Map<String, WarehouseTheme> THEMES = new HashMap<>(Map.of(DEFAULT.name, DEFAULT));

    // The theme the screens draw with, set from the server's theme packet.
    public static WarehouseTheme activeTheme = DEFAULT;

    public final String name;
    public final int panelBg = 0xFFC6C6C6;
    public final int panelBorder = 0xFF000000;
    public final int panelHighlight = 0xFFFFFFFF;
    public final int panelShadow = 0xFF555555;
    public final int slotBg = 0xFF8B8B8B;
    public final int slotShadow = 0xFF373737;
    public final int slotHighlight = 0xFFFFFFFF;
    public final int buttonBg = 0xFF8B8B8B;
    public final int buttonDisabledBg = 0xFF6B6B6B;
    public final int textColor = 0xFF404040;
    public final int textActiveColor = 0xFF404040;
    public final int textInactiveColor = 0xFF808080;

    private WarehouseTheme(String name) {
        this.name = name;
    }

    // Unknown names fall back to the default theme.
    public static WarehouseTheme byName(String name) {
        return THEMES.getOrDefault(name, DEFAULT);
    }
}

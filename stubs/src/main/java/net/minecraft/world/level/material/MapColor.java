// Stand-in for the game's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283927_ = new MapColor(0x191919);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}

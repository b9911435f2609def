// Stand-in for the game's ItemDisplayContext: how an item is being shown (in a GUI, lying on the
// ground, in a frame).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE,
    GUI,
    GROUND,
    FIXED
}

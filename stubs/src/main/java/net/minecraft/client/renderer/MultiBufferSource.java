// Stand-in for the game's MultiBufferSource: instead of vertex buffers it receives one line per
// thing drawn, so the host can collect and print what a renderer drew.
package net.minecraft.client.renderer;

@FunctionalInterface
public interface MultiBufferSource {

    // Takes one description of something drawn, e.g. `item minecraft:diamond x1 at (0.50, 1.25, 0.50)`.
    void record(String drawn);
}

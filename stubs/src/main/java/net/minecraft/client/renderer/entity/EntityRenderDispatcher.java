// Stand-in for the game's EntityRenderDispatcher: only the camera orientation that renderers read
// to turn text towards the viewer.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {

    // The camera's orientation, which stays the identity unless the host turns it.
    public Quaternionf camera = new Quaternionf();

    // Returns the camera's orientation (cameraOrientation).
    public Quaternionf m_253208_() {
        return camera;
    }
}

// Stand-in for the game's BlockEntityRendererProvider: makes a renderer for a block entity type.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {

    BlockEntityRenderer<T> create(Context context);

    // What a renderer gets when it is made, which in the stand-in carries nothing.
    class Context {

        public Context() {
        }
    }
}

// Stand-in for the game's BlockEntityRenderers: the table of renderer providers by block entity
// type, filled during client setup.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderers {

    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    // Registers the provider for the block entity type (register).
    public static <T extends BlockEntity> void m_173590_(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    // Returns the provider registered for the type, or null. The caller picks the block entity
    // class it renders, e.g. BlockEntityRendererProvider<BlockEntity> p = BlockEntityRenderers.get(type).
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRendererProvider<T> get(BlockEntityType<?> type) {
        return (BlockEntityRendererProvider<T>) PROVIDERS.get(type);
    }
}

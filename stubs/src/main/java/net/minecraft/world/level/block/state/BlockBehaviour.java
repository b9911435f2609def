// Stand-in for the game's BlockBehaviour: a block's properties and the hooks a block may override.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /**
     * Mining progress per tick by hand: the slower the block, the smaller; a block that cannot be broken gives 0.
     */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Player and tool are ignored here; the game uses the player's mining speed and divides by
        // 30 with the right tool.
        return properties.destroyTime < 0 ? 0.0f : 1.0f / Math.max(properties.destroyTime, 0.05f) / 100.0f;
    }

    /**
     * A replaced block takes its block entity with it.
     */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!newState.m_60713_(state.m_60734_())) {
            level.removeBlockEntity(pos);
        }
    }

    public static class Properties {
        MapColor mapColor;
        float destroyTime;
        float explosionResistance;
        boolean occludes = true;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties m_60955_() {
            this.occludes = false;
            return this;
        }
    }
}

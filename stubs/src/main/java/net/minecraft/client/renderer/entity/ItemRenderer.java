// Stand-in for the game's ItemRenderer: instead of drawing a model it records which item was drawn
// and where, as `item <id> x<count> at (x, y, z)`.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

public class ItemRenderer {

    // Records the stack with the translation of the current pose (renderStatic).
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack, MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        buffers.record("item " + id + " x" + stack.m_41613_()
            + " at (" + number(pose.m30()) + ", " + number(pose.m31()) + ", " + number(pose.m32()) + ")");
    }

    // Two decimals with a dot; a tiny negative value prints as 0.00 rather than -0.00.
    private static String number(float value) {
        String text = String.format(Locale.ROOT, "%.2f", value);
        return text.equals("-0.00") ? "0.00" : text;
    }
}

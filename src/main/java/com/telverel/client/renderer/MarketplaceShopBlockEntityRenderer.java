/*
 * Draws a marketplace shop's listed items floating above the block, with a label over them, on
 * every frame. The render pass first collects the slots that are active and hold a non-empty
 * cached stack; with none, nothing is drawn, not even the label. A single item spins alone at the
 * block's center, while two or more orbit it evenly spaced. The label depends on browse mode: one
 * translated line, or a price line plus a fixed bundle note, both drawn through
 * renderFloatingText.
 */
package com.telverel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.telverel.block.entity.MarketplaceShopBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class MarketplaceShopBlockEntityRenderer implements BlockEntityRenderer<MarketplaceShopBlockEntity> {
    
    public MarketplaceShopBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(MarketplaceShopBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
        // The level supplies the game time used for animation and is passed to the item renderer,
        // so a block entity without one is skipped.
        if (blockEntity.m_58904_() == null) return;
        
        List<Integer> activeSlots = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            if (blockEntity.isSlotActive(i) && !blockEntity.getSlotCachedStack(i).m_41619_()) {
                activeSlots.add(i);
            }
        }
        
        int activeCount = activeSlots.size();
        if (activeCount == 0) return;

        // Game ticks plus partialTick give a smooth clock; at 0.04 radians per tick one full turn
        // takes about 157 ticks (2π / 0.04).
        float time = blockEntity.m_58904_().m_46467_() + partialTick;
        float baseAngle = time * 0.04f;
        Font font = Minecraft.m_91087_().f_91062_;
        
        // 1. Render floating items: a single centered item, or several in a ring
        if (activeCount == 1) {
            int slot = activeSlots.get(0);
            ItemStack stack = blockEntity.getSlotCachedStack(slot);
            
            double px = 0.5;
            // A bob of ±0.05 around 1.25 keeps the single item between 1.20 and 1.30 blocks up.
            double py = 1.25 + Math.sin(time * 0.1f) * 0.05;
            double pz = 0.5;

            poseStack.m_85836_();
            poseStack.m_85837_(px, py, pz);
            poseStack.m_252781_(Axis.f_252436_.m_252961_(baseAngle));
            poseStack.m_85841_(0.5F, 0.5F, 0.5F);
            Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.GROUND, combinedLight, combinedOverlay, poseStack, bufferSource, blockEntity.m_58904_(), 0);
            poseStack.m_85849_();
        } else {
            // More than four items get a wider ring: 3 items sit 0.25 from center and 120° apart,
            // while 6 items sit 0.35 out and 60° apart.
            double radius = activeCount > 4 ? 0.35 : 0.25;
            for (int i = 0; i < activeCount; i++) {
                int slot = activeSlots.get(i);
                ItemStack stack = blockEntity.getSlotCachedStack(slot);

                double angle = baseAngle + i * (2 * Math.PI / activeCount);
                double px = 0.5 + Math.cos(angle) * radius;
                // Adding i to the phase staggers the bob so neighbours don't rise together; each
                // item's spin is also offset by i radians below.
                double py = 1.25 + Math.sin(time * 0.1f + i) * 0.04;
                double pz = 0.5 + Math.sin(angle) * radius;

                poseStack.m_85836_();
                poseStack.m_85837_(px, py, pz);
                poseStack.m_252781_(Axis.f_252436_.m_252961_(baseAngle + i));
                poseStack.m_85841_(0.4F, 0.4F, 0.4F);
                Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.GROUND, combinedLight, combinedOverlay, poseStack, bufferSource, blockEntity.m_58904_(), 0);
                poseStack.m_85849_();
            }
        }

        // 2. Render Info on Browse Mode or Shop Mode
        if (blockEntity.isBrowseMode()) {
            Component priceText = Component.m_237115_("telverel.gui.browse_items");
            float textY = 1.65f + (float) Math.sin(time * 0.1f) * 0.03f;
            renderFloatingText(poseStack, bufferSource, font, priceText, 0.5f, textY, 0.5f, 0xFFFFA500, combinedLight);
        } else {
            // The price line always reads slot 0, whichever slots were collected above.
            long price = blockEntity.getSlotPrice(0);
            String currency = blockEntity.getSlotCurrency(0);
            Component line1 = Component.m_237113_("§e" + price + " " + currency);
            Component line2 = Component.m_237113_("§7Bundle - See Shop for Details");
            
            float textY = 1.65f + (float) Math.sin(time * 0.1f) * 0.03f;
            renderFloatingText(poseStack, bufferSource, font, line1, 0.5f, textY + 0.06f, 0.5f, 0xFFFFA500, combinedLight);
            renderFloatingText(poseStack, bufferSource, font, line2, 0.5f, textY - 0.06f, 0.5f, 0xFFFFA500, combinedLight);
        }
    }

    private void renderFloatingText(PoseStack poseStack, MultiBufferSource buffer, Font font, Component text, float x, float y, float z, int color, int combinedLight) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        poseStack.m_252781_(dispatcher.m_253208_());
        poseStack.m_85841_(-0.02f, -0.02f, 0.02f); // Negative scale so the text faces the camera
        
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float width = -font.m_92852_(text) / 2.0f;
        
        // Centered text without shadow, using the block's packed light
        font.m_272077_(text, width, 0, color, false, pose, buffer, Font.DisplayMode.NORMAL, 0x40000000, combinedLight);
        
        poseStack.m_85849_();
    }
}

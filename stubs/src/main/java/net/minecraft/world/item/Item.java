// Stand-in for the game's Item: max stack size from its properties, a name, and the use-on-block hook.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public int m_41459_() { return maxStackSize; }

    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    protected String getDescriptionKind() {
        return "item";
    }

    /**
     * The game's own items are named from their id ("gold_ingot" shows "Gold Ingot"); a mod's from its lang file.
     */
    public Component getDescription() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        // The game translates every item's key; naming from the id happens only in this stub.
        if (id.getNamespace().equals("minecraft")) {
            StringBuilder name = new StringBuilder();
            for (String word : id.getPath().split("_")) {
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return Component.m_237113_(name.toString());
        }
        return Component.m_237115_(getDescriptionKind() + "." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public String toString() {
        return BuiltInRegistries.f_257033_.m_7981_(this).toString();
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }
    }
}

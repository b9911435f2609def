// Stand-in for the game's SoundEvents: the two sounds the shop tag plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11871_ = new SoundEvent(new ResourceLocation("ui.button.click"));
    public static final SoundEvent f_11887_ = new SoundEvent(new ResourceLocation("block.anvil.use"));
}

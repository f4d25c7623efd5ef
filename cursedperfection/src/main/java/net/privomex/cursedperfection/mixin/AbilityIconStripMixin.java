package net.privomex.cursedperfection.mixin;

import net.privomex.cursedperfection.client.PerfectionIconHook;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Swaps the ability strip drawn by the ability overlays for this mod's own strip while the local player is the
 * Perfection. Textures already in the cursedperfection namespace pass through untouched.
 */
@Mixin(targets = {
        "cursedfate.client.screens.MainAbilityOverlayOverlay",
        "cursedfate.client.screens.MainAbilityOverlayType2Overlay",
        "cursedfate.client.screens.MainAbilityOverlayType3Overlay",
        "cursedfate.client.screens.QuickAbilityUseOverlay"
}, priority = 2000)
public class AbilityIconStripMixin {

    // Index 0 is the texture argument, so every matching blit call in eventHandler passes through
    // here, not only the strip.
    @ModifyArg(method = "eventHandler",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"),
            index = 0)
    private static ResourceLocation cursedperfection$swapAbilityStrip(ResourceLocation tex) {
        // The suffix test matches any path ending in it, such as "quickabilities.png". The
        // namespace test keeps the replacement texture from being swapped again.
        if (PerfectionIconHook.localPlayerIsPerfection() && tex != null
                && tex.m_135815_().endsWith("abilities.png") && !"cursedperfection".equals(tex.m_135827_())) {
            return new ResourceLocation("cursedperfection", "textures/screens/abilities.png");
        }
        return tex;
    }
}

package net.privomex.cursedperfection.mixin;

import net.privomex.cursedperfection.client.PerfectionIconHook;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Swaps the ability strip and the technique icon drawn by the ability menu for this mod's own textures while the
 * local player is the Perfection.
 *
 * {@code remap = false}: the target class and member names are given in their runtime form.
 */
@Mixin(targets = "cursedfate.client.gui.MainMenuScreen", remap = false, priority = 2000)
public class AbilityMenuIconMixin {

    @ModifyArg(method = "m_7286_(Lnet/minecraft/client/gui/GuiGraphics;FII)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;m_280163_(Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"),
            index = 0, remap = false)
    private ResourceLocation cursedperfection$swapMenuStrip(ResourceLocation tex) {

        // Null is checked before the namespace lookup. Textures already in this namespace, and
        // every frame where the local player is not the Perfection, are left as drawn.
        if (tex == null || "cursedperfection".equals(tex.m_135827_())
                || !PerfectionIconHook.localPlayerIsPerfection()) {
            return tex;
        }
        if (tex.m_135815_().endsWith("abilities.png")) {
            return new ResourceLocation("cursedperfection", "textures/screens/abilities.png");
        }
        // Only these two suffixes are swapped; every other texture the menu draws is returned
        // unchanged.
        if (tex.m_135815_().endsWith("customtechicon.png")) {
            return new ResourceLocation("cursedperfection", "textures/screens/perfectionicon.png");
        }
        return tex;
    }
}

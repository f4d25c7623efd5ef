package net.privomex.cursedperfection.mixin;

import net.privomex.cursedperfection.client.PoseHooks;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lays the mod's timed poses over the player model's own pose each frame, after the model has
 * set it, so the poses win where they overlap, and lets the skin's outer layer follow them.
 *
 * {@code remap = false}: the target class and member names are given in their runtime form.
 */
@Mixin(value = PlayerModel.class, remap = false)
public class PlayerModelPoseMixin {

    // The descriptor is the erased m_6973_(T, ...) with T a LivingEntity.
    @SuppressWarnings("unchecked")
    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"), remap = false)
    private void cursedperfection$applyPoses(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                             float ageInTicks, float netHeadYaw, float headPitch,
                                             CallbackInfo ci) {
        // Only client players carry the poses; other bodies drawn with this model keep theirs.
        if (entity instanceof AbstractClientPlayer player) {
            PlayerModel<AbstractClientPlayer> model = (PlayerModel<AbstractClientPlayer>) (Object) this;
            PoseHooks.applyPoses(player, model);
            // The model copied its outer layer before the poses were laid on; copy it again so the
            // sleeves, trouser legs and jacket follow the posed arms, legs and body.
            model.f_103374_.m_104315_(model.f_102812_);
            model.f_103375_.m_104315_(model.f_102811_);
            model.f_103376_.m_104315_(model.f_102814_);
            model.f_103377_.m_104315_(model.f_102813_);
            model.f_103378_.m_104315_(model.f_102810_);
        }
    }
}

// Stand-in for Forge's LivingAttackEvent: posted when a living entity is about to be hurt; canceling refuses the hit.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingAttackEvent extends LivingEvent {
    public LivingAttackEvent(LivingEntity entity, DamageSource source, float amount) { super(entity); }
}

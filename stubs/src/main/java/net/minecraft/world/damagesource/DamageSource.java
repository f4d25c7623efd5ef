// Stand-in for Minecraft's DamageSource: a hit's damage type, the entity that dealt it and the one behind it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity direct, causing;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public static DamageSource generic(Level level) { return level.damageSources().generic(); }

    public static DamageSource melee(Entity attacker) { return attacker.m_269291_().melee(attacker); }

    public Entity m_7639_() { return causing; }

    public Entity m_7640_() { return direct; }

    @Override
    public String toString() {
        return type.key().location() + (causing == null ? "" : " by " + causing.name());
    }
}

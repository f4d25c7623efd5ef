// Stand-in for Minecraft's DamageSources: makes a level's damage sources from its damage type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Minecraft builds its fixed sources once in the constructor, but this stub looks up the type and
 * makes a new source on each call.
 */
public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess access) { types = access.m_175515_(Registries.f_268580_); }

    private Holder<DamageType> type(String path) {
        return types.m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path)));
    }

    public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource(type("indirect_magic"), direct, causing); }

    public DamageSource m_269425_() { return new DamageSource(type("magic")); }

    public DamageSource generic() { return new DamageSource(type("generic")); }

    public DamageSource fall() { return new DamageSource(type("fall")); }

    public DamageSource onFire() { return new DamageSource(type("on_fire")); }

    public DamageSource melee(Entity attacker) {
        return new DamageSource(type(attacker instanceof Player ? "player_attack" : "mob_attack"), attacker);
    }
}

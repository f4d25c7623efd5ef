// Stand-in for Minecraft's Bootstrap: puts the vanilla blocks, items, sounds, effects, particles, entity and damage types into the registries.
package net.minecraft.server;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BiConsumer;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public final class Bootstrap {
    public static final RegistryAccess REGISTRIES = new RegistryAccess();
    private static boolean done;

    private Bootstrap() {}

    public static void bootStrap() {
        if (done) return;
        done = true;
        each(Blocks.class, Block.class, (name, b) -> ForgeRegistries.BLOCKS.register(new ResourceLocation(name), b));
        each(Items.class, Item.class, (name, i) -> ForgeRegistries.ITEMS.register(new ResourceLocation(name), i));
        each(MobEffects.class, MobEffect.class, (name, e) -> ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation(name), e));
        each(SoundEvents.class, SoundEvent.class, (name, s) -> ForgeRegistries.SOUND_EVENTS.register(s.id(), s));
        each(ParticleTypes.class, ParticleType.class, (name, p) -> ForgeRegistries.PARTICLE_TYPES.register(p.id(), p));
        for (EntityType<?> type : new EntityType<?>[]{EntityType.PLAYER, EntityType.MOB}) {
            ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(type.name), type);
        }
        // Damage types are registered in code here, with only these seven ids; in Minecraft they
        // form a data-driven registry loaded with the world's data packs.
        Registry<DamageType> damage = REGISTRIES.registry(Registries.f_268580_);
        for (String id : new String[]{"generic", "fall", "on_fire", "magic", "indirect_magic", "player_attack", "mob_attack"}) {
            damage.register(new ResourceLocation(id), new DamageType(id));
        }
    }

    private static <T> void each(Class<?> holder, Class<T> type, BiConsumer<String, T> register) {
        try {
            for (Field f : holder.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && type.isInstance(f.get(null))) {
                    register.accept(f.getName().toLowerCase(), type.cast(f.get(null)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

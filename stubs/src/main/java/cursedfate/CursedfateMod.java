// Stand-in for the addon cursedfate's mod class: registers its sounds, effects, particle, domain entity and damage type.
package cursedfate;

import cursedfate.entity.DomainExpansionEntity;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(CursedfateMod.MODID)
public class CursedfateMod {
    public static final String MODID = "cursedfate";
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);
    private static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final RegistryObject<EntityType<DomainExpansionEntity>> DOMAIN_ENTITY = ENTITIES.register("domain_expansion",
            () -> EntityType.Builder.<DomainExpansionEntity>m_20704_(DomainExpansionEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20712_("domain_expansion"));

    public CursedfateMod() {
        for (String sound : new String[]{"clap", "blackflash", "metalsweep", "ragehit3"}) {
            SOUNDS.register(sound, () -> SoundEvent.m_262824_(new ResourceLocation(MODID, sound)));
        }
        for (String effect : new String[]{"shake", "movement_stun", "black_flash", "ability_disable"}) {
            EFFECTS.register(effect, MobEffect::new);
        }
        PARTICLES.register("black_flash_spark", () -> new SimpleParticleType(new ResourceLocation(MODID, "black_flash_spark")));
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        SOUNDS.register(modBus);
        EFFECTS.register(modBus);
        PARTICLES.register(modBus);
        ENTITIES.register(modBus);
        Bootstrap.REGISTRIES.registry(Registries.f_268580_).register(new ResourceLocation(MODID, "innate"), new DamageType("innate"));
    }
}

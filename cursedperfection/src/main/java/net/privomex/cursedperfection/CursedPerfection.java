/*
 * Declares five deferred registers (entity types, sounds, blocks, block entity types, items) and
 * fills them with one item, one block, that block's block entity type, two sounds and five entity
 * types. When the loader constructs the class, every register is attached to the mod event bus.
 * Each RegistryObject is a handle that is only usable after its register has taken part in the
 * registry events. The suppliers here therefore delay every get() call until then. The constructor
 * also calls PerfectionNet.register().
 */
package net.privomex.cursedperfection;

import net.privomex.cursedperfection.block.DomainVeilBlock;
import net.privomex.cursedperfection.block.entity.DomainVeilBlockEntity;
import net.privomex.cursedperfection.entity.AmalgamEntity;
import net.privomex.cursedperfection.entity.FleshGrowthEntity;
import net.privomex.cursedperfection.entity.GrabArmEntity;
import net.privomex.cursedperfection.entity.SpikeEntity;
import net.privomex.cursedperfection.entity.WhipEntity;
import net.privomex.cursedperfection.item.TransfiguredBladeItem;
import net.privomex.cursedperfection.net.PerfectionNet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(CursedPerfection.MODID)
public class CursedPerfection {
    public static final String MODID = "cursedperfection";

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final RegistryObject<Item> TRANSFIGURED_BLADE =
            ITEMS.register("transfigured_blade", TransfiguredBladeItem::new);

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);

    /**
     * The block and its block entity type share the registry name selfembodiment_domain_block,
     * which is allowed because they sit in different registries.
     */
    public static final RegistryObject<Block> DOMAIN_VEIL =
            BLOCKS.register("selfembodiment_domain_block", DomainVeilBlock::new);

    /**
     * DOMAIN_VEIL.get() runs only inside this supplier, when the block entity registry fires, and
     * Forge registers blocks before block entity types. DomainVeilBlockEntity::new matches that
     * class's (BlockPos, BlockState) constructor.
     */
    public static final RegistryObject<BlockEntityType<DomainVeilBlockEntity>> DOMAIN_VEIL_BE =
            BLOCK_ENTITIES.register("selfembodiment_domain_block",
                    () -> BlockEntityType.Builder.m_155273_(DomainVeilBlockEntity::new, DOMAIN_VEIL.get())
                            .m_58966_(null));

    /**
     * Each sound is registered under the same path its ResourceLocation uses, so the registry name
     * and the sound id are identical.
     */
    public static final RegistryObject<SoundEvent> SELFEMBODIMENT_OST =
            SOUNDS.register("selfembodiment_ost", () ->
                    SoundEvent.m_262824_(new ResourceLocation(MODID, "selfembodiment_ost")));

    public static final RegistryObject<SoundEvent> WIDESPREAD_STRIKES =
            SOUNDS.register("widespreadstrikes", () ->
                    SoundEvent.m_262824_(new ResourceLocation(MODID, "widespreadstrikes")));

    /**
     * All five entity types follow one pattern: a constructor reference, MobCategory.MISC, a fixed
     * set of numeric builder arguments, and a final string equal to the registry name.
     */
    public static final RegistryObject<EntityType<AmalgamEntity>> AMALGAM =
            ENTITIES.register("amalgam", () -> EntityType.Builder
                    .<AmalgamEntity>m_20704_(AmalgamEntity::new, MobCategory.MISC)
                    .m_20699_(2.6f, 2.4f).m_20702_(10).m_20717_(1)
                    .m_20712_("amalgam"));

    public static final RegistryObject<EntityType<WhipEntity>> WHIP =
            ENTITIES.register("whip", () -> EntityType.Builder
                    .<WhipEntity>m_20704_(WhipEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(10).m_20717_(2)
                    .m_20712_("whip"));

    public static final RegistryObject<EntityType<SpikeEntity>> SPIKE =
            ENTITIES.register("spike", () -> EntityType.Builder
                    .<SpikeEntity>m_20704_(SpikeEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f).m_20702_(10).m_20717_(1)
                    .m_20712_("spike"));

    public static final RegistryObject<EntityType<FleshGrowthEntity>> FLESH_GROWTH =
            ENTITIES.register("flesh_growth", () -> EntityType.Builder
                    .<FleshGrowthEntity>m_20704_(FleshGrowthEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 0.6f).m_20702_(10).m_20717_(1)
                    .m_20712_("flesh_growth"));

    public static final RegistryObject<EntityType<GrabArmEntity>> GRAB_ARM =
            ENTITIES.register("grab_arm", () -> EntityType.Builder
                    .<GrabArmEntity>m_20704_(GrabArmEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.6f).m_20702_(10).m_20717_(1)
                    .m_20712_("grab_arm"));

    /**
     * The registers must be attached here, while the mod is being constructed, or their entries
     * are never added. The order of the five calls does not matter, because Forge fires the
     * registry events in its own order.
     */
    public CursedPerfection() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITIES.register(modBus);
        SOUNDS.register(modBus);
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ITEMS.register(modBus);
        PerfectionNet.register();
    }
}

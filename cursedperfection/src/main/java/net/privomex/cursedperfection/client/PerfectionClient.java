/*
 * Wires the mod's client-side models and renderers into the game at startup through three events
 * on the mod bus. onRegisterLayers ties each model layer location to a factory that builds its
 * mesh. onRegisterRenderers binds the mod's entity types and one block entity type to renderer
 * constructors, and onAddLayers attaches four extra layers to every player renderer. onAddLayers
 * looks up baked parts by the same locations that onRegisterLayers registers, so every location it
 * reads must also be registered there.
 */
package net.privomex.cursedperfection.client;

import net.privomex.cursedperfection.CursedPerfection;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Restricting the subscriber to Dist.CLIENT keeps this class, which names client-only renderer
 * types, from loading on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "cursedperfection", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PerfectionClient {

    /**
     * Each location pairs a mod-namespaced id with the layer name main, and it is the key that
     * links a definition registered below to the parts a renderer or layer later reads.
     */
    public static final ModelLayerLocation AMALGAM_LAYER =
            new ModelLayerLocation(new ResourceLocation("cursedperfection", "amalgam"), "main");

    public static final ModelLayerLocation HAMMERS_LAYER =
            new ModelLayerLocation(new ResourceLocation("cursedperfection", "hammers"), "main");

    public static final ModelLayerLocation STANCE_LAYER =
            new ModelLayerLocation(new ResourceLocation("cursedperfection", "stance"), "main");

    public static final ModelLayerLocation FLESHFORM_LAYER =
            new ModelLayerLocation(new ResourceLocation("cursedperfection", "fleshform"), "main");

    public static final ModelLayerLocation WHIP_LAYER =
            new ModelLayerLocation(new ResourceLocation("cursedperfection", "whip"), "main");

    public static final ModelLayerLocation SPIKE_LAYER =
            new ModelLayerLocation(new ResourceLocation("cursedperfection", "spike"), "main");

    public static final ModelLayerLocation GRABARM_LAYER =
            new ModelLayerLocation(new ResourceLocation("cursedperfection", "grabarm"), "main");

    public static final ModelLayerLocation KICK_LAYER =
            new ModelLayerLocation(new ResourceLocation("cursedperfection", "kick"), "main");

    public static final ModelLayerLocation FLESHGROWTH_LAYER =
            new ModelLayerLocation(new ResourceLocation("cursedperfection", "fleshgrowth"), "main");

    private PerfectionClient() {}

    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(AMALGAM_LAYER, AmalgamModel::createLayer);
        event.registerLayerDefinition(HAMMERS_LAYER, HammerLayer::createLayer);
        event.registerLayerDefinition(STANCE_LAYER, StanceLayer::createLayer);
        event.registerLayerDefinition(FLESHFORM_LAYER, FleshFormLayer::createLayer);
        event.registerLayerDefinition(WHIP_LAYER, WhipModel::createLayer);
        event.registerLayerDefinition(SPIKE_LAYER, SpikeModel::createLayer);
        event.registerLayerDefinition(GRABARM_LAYER, GrabArmRenderer::createLayer);
        event.registerLayerDefinition(KICK_LAYER, KickLayer::createLayer);
        event.registerLayerDefinition(FLESHGROWTH_LAYER, FleshGrowthRenderer::createLayer);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CursedPerfection.AMALGAM.get(), AmalgamRenderer::new);
        event.registerEntityRenderer(CursedPerfection.WHIP.get(), WhipRenderer::new);
        event.registerEntityRenderer(CursedPerfection.SPIKE.get(), SpikeRenderer::new);
        event.registerEntityRenderer(CursedPerfection.GRAB_ARM.get(), GrabArmRenderer::new);
        // This is a block entity, so it goes through registerBlockEntityRenderer rather than
        // registerEntityRenderer.
        event.registerBlockEntityRenderer(CursedPerfection.DOMAIN_VEIL_BE.get(), DomainVeilRenderer::new);
        event.registerEntityRenderer(CursedPerfection.FLESH_GROWTH.get(), FleshGrowthRenderer::new);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Every skin the event reports is visited, so each player model variant gets the layers,
        // not just one.
        for (String skin : event.getSkins()) {
            var r = event.getSkin(skin);
            // The pattern check skips any skin renderer that is not a PlayerRenderer and gives the
            // matched one a typed name for the calls below.
            if (r instanceof PlayerRenderer pr) {
                // Each renderer gets fresh layer instances built from the baked parts of the
                // matching location, so no layer object is shared between skins.
                pr.m_115326_(new HammerLayer(pr,
                        event.getEntityModels().m_171103_(HAMMERS_LAYER)));
                pr.m_115326_(new StanceLayer(pr,
                        event.getEntityModels().m_171103_(STANCE_LAYER)));
                pr.m_115326_(new FleshFormLayer(pr,
                        event.getEntityModels().m_171103_(FLESHFORM_LAYER)));
                pr.m_115326_(new KickLayer(pr,
                        event.getEntityModels().m_171103_(KICK_LAYER)));
            }
        }
    }
}

// Stand-in for Forge's EntityRenderersEvent: the client's model layer, renderer and player layer registration.
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final EntityModelSet models;

        public RegisterLayerDefinitions(EntityModelSet models) {
            this.models = models;
        }

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
            // Calls the supplier at once and defines the layer here; Forge's event only stores the
            // supplier and calls it later.
            models.define(location, definition.get());
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final EntityRenderDispatcher entities;
        private final BlockEntityRenderDispatcher blockEntities;

        public RegisterRenderers(EntityRenderDispatcher entities, BlockEntityRenderDispatcher blockEntities) {
            this.entities = entities;
            this.blockEntities = blockEntities;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            entities.register(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            blockEntities.register(type, provider);
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, ? extends EntityRenderer<? extends Player>> skins;
        private final EntityModelSet models;

        public AddLayers(Map<String, ? extends EntityRenderer<? extends Player>> skins, EntityModelSet models) {
            this.skins = skins;
            this.models = models;
        }

        public Set<String> getSkins() {
            return skins.keySet();
        }

        public EntityRenderer<? extends Player> getSkin(String skin) {
            return skins.get(skin);
        }

        public EntityModelSet getEntityModels() {
            return models;
        }
    }
}

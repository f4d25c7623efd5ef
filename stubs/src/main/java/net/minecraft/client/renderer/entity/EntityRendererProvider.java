// Stand-in for Minecraft's EntityRendererProvider: builds an entity renderer from the client's context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private final EntityModelSet models;

        /**
         * Holds only the model set, while Minecraft's context also holds other client services.
         */
        public Context(EntityModelSet models) {
            this.models = models;
        }

        public ModelPart m_174023_(ModelLayerLocation location) {
            return models.m_171103_(location);
        }
    }
}

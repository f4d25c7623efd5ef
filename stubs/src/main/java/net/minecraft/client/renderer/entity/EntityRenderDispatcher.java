// Stand-in for Minecraft's EntityRenderDispatcher: finds each entity's renderer and draws it at its place.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, PlayerRenderer> skins = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
    }

    public Map<String, PlayerRenderer> bake(EntityModelSet models) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models);
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        skins.put("default", new PlayerRenderer(context, false));
        skins.put("slim", new PlayerRenderer(context, true));
        return skins;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // An unknown skin name gives null here, while Minecraft falls back to the default player
        // renderer.
        if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<? super T>) skins.get(player.skin());
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /**
     * Does the frustum check and tick interpolation that Minecraft leaves to its level renderer,
     * and draws no shadow or fire as Minecraft's dispatcher does.
     */
    public <T extends Entity> boolean render(T entity, EntityRenderer<? super T> renderer, Frustum frustum, Vec3 cam,
                                             float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        if (!renderer.m_5523_(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) return false;
        int depth = pose.depth();
        pose.m_85836_();
        pose.m_85837_(Mth.m_14139_(pt, entity.f_19790_, entity.m_20185_()) - cam.f_82479_,
                Mth.m_14139_(pt, entity.f_19791_, entity.m_20186_()) - cam.f_82480_,
                Mth.m_14139_(pt, entity.f_19792_, entity.m_20189_()) - cam.f_82481_);
        renderer.m_7392_(entity, Mth.m_14179_(pt, entity.f_19859_, entity.m_146908_()), pt, pose, buffers, light);
        // Minecraft throws nothing here, but this stub does on an unbalanced pose stack.
        if (pose.depth() != depth + 1) {
            throw new IllegalStateException(renderer.getClass().getSimpleName() + " left the pose stack unbalanced");
        }
        pose.m_85849_();
        return true;
    }
}

/*
 * Renders a per-player stance weapon over both arms of the player model. Stance numbers arrive
 * through set and are kept in a static concurrent map keyed by player UUID. The render callback
 * reads that map and skips players with no entry or who are invisible. For each arm it applies the
 * arm's transform and picks a drawing path by stance. Stance 2 draws baked box parts, while 1 and
 * 3 emit single textured quads through the shared quad and vert helpers, and other positive values
 * draw nothing.
 */
package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws the weapon of a player's active stance on both arms: blade planes (1),
 * clubs (2) or evolved arm blades (3).
 */
public class StanceLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("cursedperfection", "textures/entity/stancearms.png");
    private static final ResourceLocation BLADE2D =
            new ResourceLocation("cursedperfection", "textures/entity/blade2d.png");
    private static final ResourceLocation EVOLVED2D =
            new ResourceLocation("cursedperfection", "textures/entity/evolvedarms.png");
    /** player uuid -> active stance */
    private static final Map<UUID, Integer> STANCES = new ConcurrentHashMap<>();

    /**
     * Both club parts are built identically in createLayer; they differ only in which arm's
     * transform they are drawn under.
     */
    private final ModelPart clubR;
    private final ModelPart clubL;

    public StanceLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                       ModelPart baked) {
        super(parent);
        this.clubR = baked.m_171324_("club_r");
        this.clubL = baked.m_171324_("club_l");
    }

    /**
     * Zero or negative stances delete the player's entry rather than storing it, so get returns 0
     * and the render callback skips that player.
     */
    public static void set(UUID player, int stance) {
        if (stance <= 0) STANCES.remove(player);
        else STANCES.put(player, stance);
    }

    public static int get(UUID player) {
        return STANCES.getOrDefault(player, 0);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Each club box is 7x9x7 and spans y 4 to 13 in arm space, so it encloses the lower arm.
        // Both clubs share texture offset 0,26.
        root.m_171599_("club_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 26).m_171481_(-3.5F, 4.0F, -3.5F, 7, 9, 7), PartPose.f_171404_);
        root.m_171599_("club_l", CubeListBuilder.m_171558_()
                .m_171514_(0, 26).m_171481_(-3.5F, 4.0F, -3.5F, 7, 9, 7), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        Integer stance = STANCES.get(player.m_20148_());
        if (stance == null || player.m_20145_()) return;
        // The first call passes right=true, so the parent's first arm part gets the right-arm club
        // and the unmirrored blade.
        renderArm(pose, buffers, packedLight, this.m_117386_().f_102811_, stance, true);
        renderArm(pose, buffers, packedLight, this.m_117386_().f_102812_, stance, false);
    }

    private void renderArm(PoseStack pose, MultiBufferSource buffers, int light,
                           ModelPart arm, int stance, boolean right) {
        // Push and pop bracket each arm so one arm's transform doesn't accumulate into the
        // other's.
        pose.m_85836_();
        arm.m_104299_(pose); // the arm's transform
        if (stance == 2) {
            // Clubs use the cutout entity render type with the arm texture and the part's default
            // colour.
            VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
            (right ? this.clubR : this.clubL).m_104301_(pose, buffer, light, OverlayTexture.f_118083_);
        } else if (stance == 1) {
            renderBladePlane(pose, buffers, light, right);
        } else if (stance == 3) {
            renderEvolvedPlane(pose, buffers, light, right);
        }
        pose.m_85849_();
    }

    /**
     * The blade as a flat quad along the arm: in pixels x 0, y in [2,22],
     * z in [-4,4]; the texture is mirrored for the left arm.
     */
    public static void renderBladePlane(PoseStack pose, MultiBufferSource buffers,
                                        int light, boolean rightArm) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(BLADE2D));
        // s converts model pixels to blocks at 16 per block, e.g. y1 = 22/16 = 1.375.
        float s = 1.0F / 16.0F;
        float y0 = 2.0F * s, y1 = 22.0F * s, z0 = -4.0F * s, z1 = 4.0F * s;
        // Swapping u0 and u1 flips the texture horizontally: the right arm maps u 0 to 1 from
        // corner a to b, and the left arm maps 1 to 0.
        float u0 = rightArm ? 0.0F : 1.0F;
        float u1 = rightArm ? 1.0F : 0.0F;
        // The corners are a(y0,z0), b(y0,z1), c(y1,z1) and d(y1,z0), all at x=0, so the quad lies
        // in the arm's YZ plane. v runs from 0 at y0 to 1 at y1, and the normal is +X.
        quad(pose, vc, light, 0.0F, y0, z0, 0.0F, y0, z1,
                0.0F, y1, z1, 0.0F, y1, z0, u0, 0.0F, u1, 1.0F, 1.0F, 0.0F, 0.0F);
    }

    /** The evolved arm blade as a slanted flat quad; the same for both arms. */
    public static void renderEvolvedPlane(PoseStack pose, MultiBufferSource buffers,
                                          int light, boolean rightArm) {
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(EVOLVED2D));
        float s = 1.0F / 16.0F;
        // All four corners lie at x=0 and are scaled from pixels. They use the full 0 to 1 texture
        // range in both directions, with a +X normal.
        quad(pose, vc, light, 0.0F, -16.29F * s, 4.77F * s, 0.0F,
                4.39F * s, -2.76F * s, 0.0F, 6.61F * s, 3.36F * s, 0.0F,
                -14.07F * s, 10.88F * s, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F);
    }

    /**
     * Emits vertices a, b, c, d with UV corners (u0,v0), (u1,v0), (u1,v1) and (u0,v1), all sharing
     * one normal. The caller's corner order therefore fixes both the winding and the texture
     * orientation.
     */
    private static void quad(PoseStack pose, VertexConsumer vc, int light,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float u0, float v0, float u1, float v1, float nx, float ny, float nz) {
        // The current pose's position and normal matrices are read once, so all four corners get
        // the same transform.
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        vert(vc, mat, nrm, ax, ay, az, u0, v0, light, nx, ny, nz);
        vert(vc, mat, nrm, bx, by, bz, u1, v0, light, nx, ny, nz);
        vert(vc, mat, nrm, cx, cy, cz, u1, v1, light, nx, ny, nz);
        vert(vc, mat, nrm, dx, dy, dz, u0, v1, light, nx, ny, nz);
    }

    private static void vert(VertexConsumer vc, Matrix4f mat, Matrix3f nrm,
                             float x, float y, float z, float u, float v, int light,
                             float nx, float ny, float nz) {
        // Each vertex is opaque white with no overlay and uses the caller's light. The normal goes
        // through the normal matrix, and the final call ends the vertex. The chained calls follow
        // the entity vertex format's element order.
        vc.m_252986_(mat, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(nrm, nx, ny, nz).m_5752_();
    }
}

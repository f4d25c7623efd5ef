package net.privomex.cursedperfection.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.privomex.cursedperfection.CursedPerfection;
import net.privomex.cursedperfection.block.entity.DomainVeilBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the Self-Embodiment Domain sky on all six faces of the
 * {@link DomainVeilBlockEntity} block. Every face gets spherical UVs taken
 * from the direction between the camera and each corner, so the texture
 * reads as one sphere around the viewer.
 */
public class DomainVeilRenderer implements BlockEntityRenderer<DomainVeilBlockEntity> {

    private static final ResourceLocation TEX =
            new ResourceLocation(CursedPerfection.MODID, "textures/selfembodimentdomain.png");

    /**
     * Packs maximum block and sky light (15 << 4 in each half), so the faces ignore world
     * lighting.
     */
    private static final int FULLBRIGHT = 0xF000F0;

    public DomainVeilRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(DomainVeilBlockEntity be, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // A block entity that is not in a level has no position to draw against.
        if (be.m_58904_() == null) return;

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEX));
        poseStack.m_85836_();

        renderFace(be.m_58899_(), poseStack, vc, Direction.NORTH, packedOverlay);
        renderFace(be.m_58899_(), poseStack, vc, Direction.SOUTH, packedOverlay);
        renderFace(be.m_58899_(), poseStack, vc, Direction.WEST, packedOverlay);
        renderFace(be.m_58899_(), poseStack, vc, Direction.EAST, packedOverlay);
        renderFace(be.m_58899_(), poseStack, vc, Direction.UP, packedOverlay);
        renderFace(be.m_58899_(), poseStack, vc, Direction.DOWN, packedOverlay);

        poseStack.m_85849_();
    }

    private void renderFace(BlockPos pos, PoseStack poseStack, VertexConsumer vc,
                            Direction face, int overlay) {
        // The UVs depend on the camera, so they are recomputed for every face on every frame.
        Vector3f[] corners = faceCorners(face);

        float[] u = new float[4];
        float[] v = new float[4];
        for (int i = 0; i < 4; i++) {
            float[] uv = sphericalUV(pos, corners[i]);
            u[i] = uv[0];
            v[i] = uv[1];
        }

        // Catch the UV seam: if the four corners end up far apart in U
        // (because one corner sits just left of the u=0/1 line and another
        // just right), unwrap the low values up so the quad interpolates
        // smoothly instead of splitting the texture.
        float minU = min4(u[0], u[1], u[2], u[3]);
        float maxU = max4(u[0], u[1], u[2], u[3]);
        // Example: corners at u = 0.98 and 0.02 span 0.96, which is above 0.5. Unwrapping turns
        // 0.02 into 1.02, so the quad covers 0.98 to 1.02 instead of nearly the whole texture
        // backwards.
        if (maxU - minU > 0.5f) {
            unwrapUAcrossSeam(u);
        }

        quad(poseStack, vc, corners, u, v, overlay);
    }

    private void quad(PoseStack poseStack, VertexConsumer vc, Vector3f[] p, float[] u, float[] v, int overlay) {
        // Full-bright white vertices with a fixed upward normal.
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Vector3f normal = new Vector3f(0, 1, 0);
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(mat, p[i].x(), p[i].y(), p[i].z())
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(u[i], v[i])
                    .m_86008_(overlay)
                    .m_85969_(FULLBRIGHT)
                    .m_5601_(normal.x(), normal.y(), normal.z())
                    .m_5752_();
        }
    }

    /**
     * Compute (u, v) for one corner of a cube face from the direction between
     * the camera and that corner. u wraps once around the horizon (longitude),
     * v maps the vertical angle (latitude).
     */
    private float[] sphericalUV(BlockPos pos, Vector3f local) {
        // The camera is read from the client at render time, so this only works on the render
        // thread.
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // Corner in world space.
        double wx = pos.m_123341_() + local.x();
        double wy = pos.m_123342_() + local.y();
        double wz = pos.m_123343_() + local.z();
        // Direction from camera to that corner.
        Vec3 dir = new Vec3(wx - cam.f_82479_, wy - cam.f_82480_, wz - cam.f_82481_).m_82541_();
        // u: longitude (atan2 z/x) — one full texture width per 2pi.
        double u = 0.5 + Math.atan2(dir.f_82481_, dir.f_82479_) / (Math.PI * 2.0);
        // v: latitude — equator in the middle.
        double v = 0.5 + Math.asin(Mth.m_14008_(dir.f_82480_, -1.0, 1.0)) / Math.PI;
        // Wrap u into [0,1). v stays bounded.
        float uf = (float) (u - Math.floor(u));
        float vf = (float) Mth.m_14008_(v, 0.0, 1.0);
        return new float[] { uf, vf };
    }

    private void unwrapUAcrossSeam(float[] u) {
        // Any corner whose u sits in the lower quarter near the wrap point
        // gets lifted by one so all four corners interpolate into one tile
        // instead of being split into left/right halves.
        for (int i = 0; i < 4; i++) {
            // Corners between 0.25 and 0.75 are left alone. The check above only triggers when
            // some corners sit near 0 and others near 1.
            if (u[i] < 0.25f) u[i] += 1.0f;
        }
    }

    private float min4(float a, float b, float c, float d) { return Math.min(Math.min(a, b), Math.min(c, d)); }
    private float max4(float a, float b, float c, float d) { return Math.max(Math.max(a, b), Math.max(c, d)); }

    /**
     * Four corners for each face of the unit cube, pushed slightly outward to
     * avoid z-fighting. These only carry position; texture coords are
     * computed separately.
     */
    private Vector3f[] faceCorners(Direction face) {
        // Each face spans 1.01 blocks, overlapping its neighbours by 0.005 on every side.
        float a = -0.005f;
        float b = 1.005f;
        // The corner order fixes each face's winding, and renderFace relies on it for UV pairing,
        // so keep it consistent when editing.
        switch (face) {
            case NORTH:
                return new Vector3f[]{
                        new Vector3f(a, a, a), new Vector3f(b, a, a),
                        new Vector3f(b, b, a), new Vector3f(a, b, a)
                };
            case SOUTH:
                return new Vector3f[]{
                        new Vector3f(b, a, b), new Vector3f(a, a, b),
                        new Vector3f(a, b, b), new Vector3f(b, b, b)
                };
            case WEST:
                return new Vector3f[]{
                        new Vector3f(a, a, b), new Vector3f(a, a, a),
                        new Vector3f(a, b, a), new Vector3f(a, b, b)
                };
            case EAST:
                return new Vector3f[]{
                        new Vector3f(b, a, a), new Vector3f(b, a, b),
                        new Vector3f(b, b, b), new Vector3f(b, b, a)
                };
            case UP:
                return new Vector3f[]{
                        new Vector3f(a, b, a), new Vector3f(b, b, a),
                        new Vector3f(b, b, b), new Vector3f(a, b, b)
                };
            case DOWN:
                return new Vector3f[]{
                        new Vector3f(a, a, b), new Vector3f(b, a, b),
                        new Vector3f(b, a, a), new Vector3f(a, a, a)
                };
        }
        // Reached only for a Direction value not handled above.
        throw new IncompatibleClassChangeError();
    }
}

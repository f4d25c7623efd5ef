// Stand-in for Minecraft's DustParticleOptions: coloured dust of a given size.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        // Scale is unclamped here, while Minecraft clamps it to 0.01–4.
        this.scale = scale;
    }

    @Override
    public String toString() {
        return String.format("dust[%.2f %.2f %.2f x%.1f]", color.x, color.y, color.z, scale);
    }
}

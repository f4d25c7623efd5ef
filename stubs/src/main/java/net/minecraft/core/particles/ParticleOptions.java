// Stand-in for Minecraft's ParticleOptions: what a particle burst shows (its toString names it).
package net.minecraft.core.particles;

public interface ParticleOptions {
}

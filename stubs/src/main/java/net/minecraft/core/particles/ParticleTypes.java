// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod shows (ids are the field names).
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}

    /**
     * Each id's path is its field name here, not Minecraft's particle name.
     */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(new ResourceLocation("minecraft", "f_123794_"));
    public static final SimpleParticleType f_123755_ = new SimpleParticleType(new ResourceLocation("minecraft", "f_123755_"));
    public static final SimpleParticleType f_123766_ = new SimpleParticleType(new ResourceLocation("minecraft", "f_123766_"));
    public static final SimpleParticleType f_123796_ = new SimpleParticleType(new ResourceLocation("minecraft", "f_123796_"));
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(new ResourceLocation("minecraft", "f_123797_"));
    public static final SimpleParticleType f_123799_ = new SimpleParticleType(new ResourceLocation("minecraft", "f_123799_"));
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(new ResourceLocation("minecraft", "f_123813_"));
    public static final SimpleParticleType f_235898_ = new SimpleParticleType(new ResourceLocation("minecraft", "f_235898_"));
}

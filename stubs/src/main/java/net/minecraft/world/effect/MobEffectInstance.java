// Stand-in for Minecraft's MobEffectInstance: an effect on an entity, with its ticks left and amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
    public final MobEffect effect;
    public final int amplifier;
    public int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /**
     * Drops ambient, visible and icon, which Minecraft keeps to control the effect's particles and
     * icon.
     */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean icon) {
        this(effect, duration, amplifier);
    }

    public MobEffectInstance copy() { return new MobEffectInstance(effect, duration, amplifier); }

    @Override
    public String toString() { return effect + " amplifier " + amplifier + ", " + duration + " ticks"; }
}

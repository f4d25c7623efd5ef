// Stand-in for Minecraft's MobEffects: the vanilla effects the mod gives (ids are the field names; f_19609_ is invisibility).
package net.minecraft.world.effect;

public final class MobEffects {
    private MobEffects() {}

    public static final MobEffect f_19596_ = new MobEffect();
    public static final MobEffect f_19597_ = new MobEffect();
    public static final MobEffect f_19598_ = new MobEffect();
    public static final MobEffect f_19599_ = new MobEffect();
    public static final MobEffect f_19600_ = new MobEffect();
    public static final MobEffect f_19603_ = new MobEffect();
    public static final MobEffect f_19606_ = new MobEffect();
    public static final MobEffect f_19609_ = new MobEffect();
    public static final MobEffect f_19610_ = new MobEffect();
    public static final MobEffect f_19613_ = new MobEffect();
    public static final MobEffect f_19615_ = new MobEffect();
}

// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays (ids are the field names).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Each id is the field's own name in the minecraft namespace, unlike Minecraft, whose sound
     * ids are dotted names.
     */
    public static final SoundEvent f_11668_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11668_"));
    public static final SoundEvent f_11705_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11705_"));
    public static final SoundEvent f_11708_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11708_"));
    public static final SoundEvent f_11711_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11711_"));
    public static final SoundEvent f_11744_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11744_"));
    public static final SoundEvent f_11745_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11745_"));
    public static final SoundEvent f_11850_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11850_"));
    public static final SoundEvent f_11852_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11852_"));
    public static final SoundEvent f_11894_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11894_"));
    public static final SoundEvent f_11913_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11913_"));
    public static final SoundEvent f_11968_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11968_"));
    public static final SoundEvent f_11977_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11977_"));
    public static final SoundEvent f_12010_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12010_"));
    public static final SoundEvent f_12162_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12162_"));
    public static final SoundEvent f_12313_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12313_"));
    public static final SoundEvent f_12314_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12314_"));
    public static final SoundEvent f_12315_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12315_"));
    public static final SoundEvent f_12316_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12316_"));
    public static final SoundEvent f_12317_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12317_"));
    public static final SoundEvent f_12361_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12361_"));
    public static final SoundEvent f_12363_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12363_"));
    public static final SoundEvent f_12385_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12385_"));
    public static final SoundEvent f_12388_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12388_"));
    public static final SoundEvent f_12404_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12404_"));
    public static final SoundEvent f_12435_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12435_"));
    public static final SoundEvent f_12557_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12557_"));
    public static final SoundEvent f_215762_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_215762_"));
    public static final SoundEvent f_215769_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_215769_"));
    public static final SoundEvent f_215778_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_215778_"));
}

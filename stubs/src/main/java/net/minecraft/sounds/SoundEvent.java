// Stand-in for Minecraft's SoundEvent: a sound, known by its id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation id;

    private SoundEvent(ResourceLocation id) { this.id = id; }

    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id); }

    public ResourceLocation id() { return id; }

    @Override
    public String toString() { return id.toString(); }
}

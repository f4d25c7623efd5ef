// Stand-in for Forge's IForgeRegistry: one registry of game objects by id (blocks, items, sounds, ...).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    T getValue(ResourceLocation id);

    ResourceLocation getKey(T value);

    void register(ResourceLocation id, T value);
}

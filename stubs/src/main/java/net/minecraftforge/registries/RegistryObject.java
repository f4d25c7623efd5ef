// Stand-in for Forge's RegistryObject: a handle to an entry a DeferredRegister will register; empty until its registry fires.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> {
    final ResourceLocation id;
    T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    public T get() {
        if (value == null) throw new NullPointerException("Registry object " + id + " is not registered yet");
        return value;
    }
}

// Stand-in for Minecraft's RegistryAccess: a level's data-driven registries by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        // Creates a missing registry here, while Minecraft's lookup returns an empty Optional.
        return (Registry<T>) registries.computeIfAbsent(key, k -> new Registry<>(key));
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<T>> key) {
        Registry<T> r = (Registry<T>) registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return r;
    }
}

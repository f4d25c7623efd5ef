// Stand-in for Minecraft's Registry: the entries of one data-driven registry (e.g. damage types).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's Registry is an interface whose registries freeze, but this plain class never
 * freezes.
 */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder<T>> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public Holder<T> register(ResourceLocation id, T value) {
        ResourceKey<T> k = ResourceKey.m_135785_(key, id);
        if (entries.containsKey(k)) throw new IllegalStateException("Duplicate registration " + id);
        Holder<T> h = new Holder<>(k, value);
        entries.put(k, h);
        return h;
    }

    public Holder<T> m_246971_(ResourceKey<T> k) {
        Holder<T> h = entries.get(k);
        if (h == null) throw new IllegalStateException("Missing key in " + key + ": " + k);
        return h;
    }
}

// Stand-in for Forge's ForgeRegistry: a registry kept as maps both ways; an id is registered once.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class ForgeRegistry<T> implements IForgeRegistry<T> {
    private final String name;
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(String name) { this.name = name; }

    /**
     * Unknown ids give null here, but Forge gives a defaulted registry's default instead, such as
     * air for blocks.
     */
    @Override
    public T getValue(ResourceLocation id) { return byId.get(id); }

    @Override
    public ResourceLocation getKey(T value) { return byValue.get(value); }

    @Override
    public void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException(id + " is already registered in " + name);
        byId.put(id, value);
        byValue.put(value, id);
    }
}

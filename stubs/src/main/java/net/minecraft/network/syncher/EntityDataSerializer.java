// Stand-in for Minecraft's EntityDataSerializer: the value type of a synced entity field.
package net.minecraft.network.syncher;

public class EntityDataSerializer<T> {
    private final Class<T> type;

    EntityDataSerializer(Class<T> type) { this.type = type; }

    T cast(Object value) { return type.cast(value); }
}

// Stand-in for Minecraft's EntityDataAccessor: the key of one synced entity field.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    final int id;
    final EntityDataSerializer<T> serializer;

    EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    @Override
    public String toString() { return "EntityDataAccessor#" + id; }
}

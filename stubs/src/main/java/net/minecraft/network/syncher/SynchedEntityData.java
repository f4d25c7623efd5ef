// Stand-in for Minecraft's SynchedEntityData: an entity's fields that the client sees.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values = new HashMap<>();

    public static <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        // The owner is ignored and ids come from one global counter here, while Minecraft numbers
        // them per entity class after its parents' ids.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id)) throw new IllegalArgumentException("Duplicate synced data " + key);
        values.put(key.id, value);
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id)) throw new IllegalArgumentException("Undefined synced data " + key);
        return key.serializer.cast(values.get(key.id));
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id)) throw new IllegalArgumentException("Undefined synced data " + key);
        values.put(key.id, value);
    }

    public void copyFrom(SynchedEntityData other) { values.putAll(other.values); }
}

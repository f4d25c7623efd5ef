// Stand-in for Minecraft's EntityType: a kind of entity, its size and how one is made.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER =
            Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");
    public static final EntityType<Mob> MOB =
            Builder.<Mob>m_20704_(Mob::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20712_("villager");

    private final EntityFactory<T> factory;
    public final MobCategory category;
    public final String name;
    public final float width, height;
    public final int trackingRange, updateInterval;

    private EntityType(Builder<T> b, String name) {
        factory = b.factory;
        category = b.category;
        this.name = name;
        width = b.width;
        height = b.height;
        trackingRange = b.trackingRange;
        updateInterval = b.updateInterval;
    }

    /**
     * Calls the factory straight away, whereas Minecraft's version first checks that the type is
     * enabled for the level and can give null.
     */
    public T m_20615_(Level level) { return factory.create(this, level); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> m_20702_(int chunks) {
            trackingRange = chunks;
            return this;
        }

        public Builder<T> m_20717_(int ticks) {
            updateInterval = ticks;
            return this;
        }

        public EntityType<T> m_20712_(String name) { return new EntityType<>(this, name); }
    }
}

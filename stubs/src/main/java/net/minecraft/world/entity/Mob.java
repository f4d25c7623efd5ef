// Stand-in for Minecraft's Mob: a living entity with a path to walk; the plain mob has none and stands still.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private String label;
    private int deathTicks;

    /**
     * Public and concrete here, unlike Minecraft's abstract Mob, so EntityType.MOB can make plain
     * mobs.
     */
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public Mob(Level level, String label, float health) {
        this(EntityType.MOB, level);
        this.label = label;
        this.health = this.maxHealth = health;
    }

    public PathNavigation m_21573_() { return navigation; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_6084_() && !m_9236_().f_46443_ && ++deathTicks >= 20) m_146870_();
    }

    @Override
    public String name() { return label != null ? label : super.name(); }

    @Override
    public void mirrorFrom(Entity s) {
        super.mirrorFrom(s);
        label = ((Mob) s).label;
    }
}

// Stand-in for Minecraft's LivingEntity: an entity with health, effects and attributes that is hurt, falls and dies.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.network.NetworkHooks;
import standin.Out;

public abstract class LivingEntity extends Entity {
    protected float health = 20, maxHealth = 20;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    /**
     * Only one attribute is added here, whereas Minecraft gives every living entity several, among
     * them maximum health, which this stub keeps in a plain field.
     */
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        addAttribute(Attributes.f_22278_, 0);
    }

    protected void addAttribute(Attribute attribute, double base) {
        attributes.put(attribute, new AttributeInstance(attribute, base));
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * Empty, as is the override below it: this stub keeps health and effects out of the tag, which
     * Minecraft's living entity saves and reads.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || !m_6084_()) return;
        effects.values().removeIf(e -> --e.duration <= 0);
        if (fireTicks > 0) {
            if (fireTicks % 20 == 0) m_6469_(m_269291_().onFire(), 1);
            fireTicks--;
        }
        m_20256_(m_20184_().m_82520_(0, -0.08, 0));
        m_6478_(MoverType.SELF, m_20184_());
        double drag = m_20096_() ? 0.546 : 0.91;
        m_20334_(m_20184_().f_82479_ * drag, m_20184_().f_82480_ * 0.98, m_20184_().f_82481_ * drag);
        double dx = m_20185_() - f_19790_, dz = m_20189_() - f_19792_;
        f_267362_.update((float) Math.min(1, Math.sqrt(dx * dx + dz * dz) * 4));
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // While the counter is above 10, every hit is refused here; Minecraft still applies the
        // part of a stronger hit above the last one and lowers damage for armor.
        if (m_9236_().f_46443_ || !m_6084_() || m_20147_() || f_19802_ > 10) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        health = Math.max(0, health - hurt.getAmount());
        f_19802_ = 20;
        if (health <= 0) die(source);
        return true;
    }

    @Override
    public void fall(float distance) {
        if (distance <= 3) return;
        LivingFallEvent event = new LivingFallEvent(this, distance, 1.0F);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        int damage = (int) Math.ceil((event.getDistance() - 3) * event.getDamageMultiplier());
        if (damage > 0) m_6469_(m_269291_().fall(), damage);
    }

    private void die(DamageSource source) {
        health = 0;
        Out.line(name() + " died (" + source + ")");
    }

    public void m_6074_() {
        if (m_6084_()) die(m_269291_().generic());
    }

    /**
     * No heal event is posted here, unlike Forge's heal, which can cancel or change the amount.
     */
    public void m_5634_(float amount) {
        if (m_6084_()) health = Math.min(maxHealth, health + amount);
    }

    public float m_21223_() { return health; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    public boolean m_6087_() { return m_6084_(); }

    public boolean m_5789_() { return true; }

    public boolean m_20145_() { return effects.containsKey(MobEffects.f_19609_); }

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.effect);
        if (old != null && (old.amplifier > effect.amplifier
                || old.amplifier == effect.amplifier && old.duration >= effect.duration)) return false;
        effects.put(effect.effect, effect);
        return true;
    }

    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    @Override
    protected void details(StringBuilder sb) {
        sb.append(String.format("\nhealth %.2f / %.2f", health, maxHealth));
        if (fireTicks > 0) sb.append("\non fire ").append(fireTicks).append(" ticks");
        effects.values().forEach(e -> sb.append("\neffect ").append(e));
        attributes.values().forEach(a -> sb.append("\nattribute ").append(a));
    }

    @Override
    public void mirrorFrom(Entity s) {
        super.mirrorFrom(s);
        LivingEntity l = (LivingEntity) s;
        health = l.health;
        maxHealth = l.maxHealth;
        effects.clear();
        l.effects.forEach((k, e) -> effects.put(k, e.copy()));
        f_267362_.copyFrom(l.f_267362_);
    }
}

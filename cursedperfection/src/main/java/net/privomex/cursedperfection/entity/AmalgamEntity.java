/*
 * Moves a fused body along a fixed step vector on the server, striking and knocking back each
 * living entity it touches except its owner, then bursts into particles and a sound and despawns.
 * launch sets the owner and step once. Each server-side m_8119_ then counts age, moves, emits
 * effects and scans for targets. This repeats until age passes LIFETIME_TICKS or f_19862_ is set,
 * when burst ends it. animationAge gives a fractional tick count from f_19797_.
 */
package net.privomex.cursedperfection.entity;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Amalgam's fused body surging forward.
 * Server-authoritative like {@link SpikeEntity}: it steps itself along a locked
 * vector, damages and knocks back on contact, and bursts when its lifetime ends
 * or it runs into a wall.
 */
public class AmalgamEntity extends Entity {

    /**
     * age is incremented before the check, so burst fires on the call where age reaches 35, after
     * 34 calls of movement and hits.
     */
    private static final int LIFETIME_TICKS = 34;
    private static final float DAMAGE = 13f;

    private UUID ownerId;
    private Vec3 step = Vec3.f_82478_;
    private int age;

    public AmalgamEntity(EntityType<? extends AmalgamEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
    }

    /**
     * Call launch before the entity's first server update: until then ownerId is null, so no
     * target is excluded as owner and every hit uses m_269425_.
     */
    public void launch(ServerPlayer owner, Vec3 direction) {
        this.ownerId = owner.m_20148_();
        this.step = direction.m_82541_().m_82490_(1.1);
        this.m_146922_(owner.m_146908_());
        this.f_19859_ = this.m_146908_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        age++;
        // The check comes before movement, so the call that bursts neither moves nor deals damage.
        if (age > LIFETIME_TICKS || f_19862_) {
            burst(level);
            return;
        }

        // step is never changed after launch, so every call moves by the same vector.
        m_20256_(step);
        this.m_6478_(MoverType.SELF, step);

        level.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                4, 0.6, 0.6, 0.6, 0.02);
        // With LIFETIME_TICKS at 34 the sound plays on ages 6, 12, 18, 24 and 30, five times in
        // all.
        if (age % 6 == 0) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_12361_,
                    SoundSource.PLAYERS, 1.2f, 0.7f);
        }

        // The owner is looked up by ownerId on every call; if no entity is found, owner is null,
        // the filter excludes nobody and the fallback source m_269425_ is used.
        Entity owner = ownerId == null ? null : level.m_8791_(ownerId);
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                m_20191_().m_82400_(0.6),
                e -> e != owner && e.m_6084_())) {
            // Targets are found again on every call, so one that stays in range is struck for
            // DAMAGE on each call; f_19802_ is zeroed before every hit.
            target.f_19802_ = 0;
            DamageSource source = owner instanceof ServerPlayer op
                    ? m_269291_().m_269104_(this, op)
                    : m_269291_().m_269425_();
            target.m_6469_(source, DAMAGE);
            // Knockback scales step's horizontal parts by 1.4 with a fixed 0.5 vertical; a step of
            // (0.66, 0, 0.88) gives (0.924, 0.5, 1.232).
            target.m_5997_(step.f_82479_ * 1.4, 0.5, step.f_82481_ * 1.4);
            target.f_19864_ = true;
        }
    }

    private void burst(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123813_, m_20185_(), m_20186_() + 0.8, m_20189_(),
                3, 0.5, 0.5, 0.5, 0);
        level.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 0.8, m_20189_(),
                30, 1.0, 1.0, 1.0, 0.1);
        level.m_5594_(null, m_20183_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.9f, 1.2f);
        this.m_146870_();
    }

    /**
     * Adds the fractional partialTick to f_19797_, so 10 and 0.25 give 10.25.
     */
    public float animationAge(float partialTick) {
        return this.f_19797_ + partialTick;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Setting age to LIFETIME_TICKS makes the next server update raise it past the limit and
        // burst at once.
        this.age = LIFETIME_TICKS;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

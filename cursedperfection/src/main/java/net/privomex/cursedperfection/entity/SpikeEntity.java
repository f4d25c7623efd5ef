/*
 * Runs a short timed strike for an aimed spike on the server. aim stores owner, damage and
 * direction and turns the entity to face that direction. m_8119_ acts on fixed values of f_19797_:
 * at 1 it plays a sound, and at GROW_TICKS it damages each living non-owner in the box from the
 * spike's middle to its tip. Past LIFETIME_TICKS it despawns. Nothing about the aim is written to
 * the tag, and m_7378_ despawns the entity.
 */
package net.privomex.cursedperfection.entity;

import java.util.UUID;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A sharp growth that erupts along an aimed direction (Pierce + Impale).
 * Server-authoritative: on {@link #GROW_TICKS} it damages every living entity
 * along its reach except the owner, then despawns after {@link #LIFETIME_TICKS}.
 */
public class SpikeEntity extends Entity {

    public static final int GROW_TICKS = 3;       // tick damage lands
    public static final int RETRACT_AT = 6;
    public static final int LIFETIME_TICKS = 9;
    public static final double REACH = 2.4;       // blocks along the aimed direction

    private UUID ownerId;
    /**
     * damage and dir keep these defaults, 8 and (0, 0, 1), if aim is never called.
     */
    private float damage = 8f;
    private Vec3 dir = new Vec3(0, 0, 1);

    public SpikeEntity(EntityType<? extends SpikeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public void aim(ServerPlayer owner, Vec3 direction, float damage) {
        this.ownerId = owner.m_20148_();
        this.damage = damage;
        this.dir = direction.m_82541_();
        // For dir (-1, 0, 0) the yaw is atan2(1, 0) = 90 degrees and the pitch atan2(0, 1) = 0
        // degrees; dir (0, 1, 0) gives a pitch of 90.
        this.m_146922_((float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_)));
        this.m_146926_((float) Math.toDegrees(Math.atan2(dir.f_82480_,
                Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_))));
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();

        if (this.f_19797_ == 1) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_11708_,
                    SoundSource.PLAYERS, 0.9f, 0.7f);
        }

        // GROW tick: strike anything in the box spanning the spike's middle to its tip.
        if (this.f_19797_ == GROW_TICKS) {
            // The hit happens only on the update where f_19797_ equals GROW_TICKS, so each target
            // is struck at most once per spike.
            Entity owner = ownerId == null ? null : level.m_8791_(ownerId);
            Vec3 tip = this.m_20182_().m_82549_(dir.m_82490_(REACH));
            // With REACH 2.4, mid sits 1.44 blocks and tip 2.4 blocks along dir, so the box is
            // built around the outer part of the spike, each end given a 0.8 margin.
            Vec3 mid = this.m_20182_().m_82549_(dir.m_82490_(REACH * 0.6));
            AABB sweep =
                    new AABB(mid, mid).m_82400_(0.8)
                            .m_82367_(new AABB(tip, tip).m_82400_(0.8));
            for (LivingEntity target : level.m_6443_(LivingEntity.class, sweep,
                    e -> e != owner && e.m_6084_())) {
                target.f_19802_ = 0;
                // If ownerId is null or the owner is not a ServerPlayer, m_269425_ is used; the
                // filter still excludes the owner entity whenever it is found.
                DamageSource source = owner instanceof ServerPlayer op
                        ? m_269291_().m_269104_(this, op)
                        : m_269291_().m_269425_();
                target.m_6469_(source, damage);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12316_,
                        SoundSource.PLAYERS, 1.0f, 1.5f);
            }
        }

        // The despawn check follows the hit, so with LIFETIME_TICKS 9 the entity lasts through
        // f_19797_ 9 and is removed on the update where it reaches 10.
        if (this.f_19797_ > LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override protected void m_7378_(CompoundTag tag) { this.m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

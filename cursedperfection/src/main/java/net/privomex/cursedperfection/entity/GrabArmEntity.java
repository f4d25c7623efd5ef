package net.privomex.cursedperfection.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Devour grab arm. Server-authoritative but visual-only; its position is
 * set explicitly by whoever spawns it.
 *
 * <p>Synced data: owner UUID and a slam tick (-1 = no slam yet; >= 0 = the
 * tick the slam began, driving the swing-down).
 */
public class GrabArmEntity extends Entity {

    private static final EntityDataAccessor<String> OWNER =
            SynchedEntityData.m_135353_(GrabArmEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> SLAM_TICK =
            SynchedEntityData.m_135353_(GrabArmEntity.class, EntityDataSerializers.f_135028_);

    /** Ticks for the hand/arm slam animation window. */
    public static final int SLAM_ANIM_TICKS = 7;

    public GrabArmEntity(EntityType<? extends GrabArmEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public void setOwner(UUID owner) {
        this.f_19804_.m_135381_(OWNER, owner.toString());
    }

    public UUID ownerId() {
        String s = this.f_19804_.m_135370_(OWNER);
        // The "" default from m_8097_ means no owner and maps to null. setOwner needs a non-null
        // UUID.
        return s.isEmpty() ? null : UUID.fromString(s);
    }

    /** Records the tick the slam starts; the slam animation runs from here. */
    public void triggerSlam() {
        // Stores the caller's own f_19797_. slamProgress then measures against the f_19797_ of
        // whichever side reads it.
        this.f_19804_.m_135381_(SLAM_TICK, this.f_19797_);
    }

    /**
     * Animation progress in [0..1] of the slam swing (0 before it starts).
     * Returns -1 while no slam has been triggered or once the swing has completed.
     */
    public float slamProgress(float partialTick) {
        int start = this.f_19804_.m_135370_(SLAM_TICK);
        if (start < 0) {
            return -1f;
        }
        // For example, start 20, f_19797_ 23 and partialTick 0.5 give (23.5 − 20) / 7 = 0.5. From
        // 27 onward t exceeds 1 and the result is -1 again. A start ahead of the local count makes
        // t negative, which is clamped to 0.
        float t = (this.f_19797_ + partialTick - start) / SLAM_ANIM_TICKS;
        return t > 1f ? -1f : Math.max(t, 0f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Safety cap: despawn after 240 ticks.
        if (this.f_19797_ > 4 * 60) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER, "");
        // -1 is the "no slam" marker that slamProgress tests with start < 0.
        this.f_19804_.m_135372_(SLAM_TICK, -1);
    }

    /**
     * Nothing is kept in any tag, so a loaded arm is removed.
     */
    @Override protected void m_7378_(CompoundTag tag) { this.m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * Keeps a visual growth pinned to a victim at a fixed offset. root records the victim's UUID and
 * offset and places the entity. Each server-side m_8119_ first despawns it once f_19797_ passes
 * LIFETIME_TICKS. Otherwise it looks the victim up again and moves to the victim's position plus
 * offset, or despawns if the victim is missing, not a LivingEntity, or fails m_6084_.
 */
package net.privomex.cursedperfection.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A growth attached to a victim at a fixed offset. Server-authoritative, it
 * follows the victim until the victim is gone or dead or {@link #LIFETIME_TICKS}
 * have passed. Pure presentation: it never damages anything itself.
 */
public class FleshGrowthEntity extends Entity {

    public static final int LIFETIME_TICKS = 18;

    private UUID victimId;
    private Vec3 offset = Vec3.f_82478_;

    public FleshGrowthEntity(EntityType<? extends FleshGrowthEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Example: a victim at (10, 64, -5) with offset (0, 1.5, 0) puts the growth at (10, 65.5, -5).
     * Without a call to root, victimId is null and the first server update despawns it.
     */
    public void root(LivingEntity victim, Vec3 offset) {
        this.victimId = victim.m_20148_();
        this.offset = offset;
        this.m_6034_(victim.m_20185_() + offset.f_82479_, victim.m_20186_() + offset.f_82480_,
                victim.m_20189_() + offset.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();

        // The lifetime check runs before the follow step, so the last move happens at f_19797_ 18
        // and the next update removes it.
        if (this.f_19797_ > LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        // The victim is resolved by UUID on each update instead of being held, so a victim that
        // can no longer be found ends the growth on the next update.
        Entity victim = victimId == null ? null : level.m_8791_(victimId);
        if (victim instanceof LivingEntity living && living.m_6084_()) {
            this.m_6034_(living.m_20185_() + offset.f_82479_, living.m_20186_() + offset.f_82480_,
                    living.m_20189_() + offset.f_82481_);
        } else {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * m_7378_ despawns it, since neither victimId nor offset is written to or read from the tag.
     */
    @Override protected void m_7378_(CompoundTag tag) { this.m_146870_(); }
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

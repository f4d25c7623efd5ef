/*
 * Keeps a short swing visual at its owner's position on the server. The owner UUID travels in
 * synced data as a string, with an empty string meaning none; setOwner writes it and ownerId
 * parses it. Each server update despawns the entity once f_19797_ passes SWING_TICKS + 2.
 * Otherwise it copies the owner player's coordinates if that player can be found.
 */
package net.privomex.cursedperfection.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * The combo's Heavy whip: a short-lived visual that stays at its owner's
 * position. Server-authoritative, with the owner synced to clients; it
 * despawns shortly after {@link #SWING_TICKS}.
 */
public class WhipEntity extends Entity {

    /**
     * Registered with the string serializer, so the UUID is stored in its text form and parsed
     * back by UUID.fromString.
     */
    private static final EntityDataAccessor<String> OWNER =
            SynchedEntityData.m_135353_(WhipEntity.class, EntityDataSerializers.f_135030_);

    public static final int SWING_TICKS = 10;

    public WhipEntity(EntityType<? extends WhipEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public void setOwner(UUID owner) {
        this.f_19804_.m_135381_(OWNER, owner.toString());
    }

    public UUID ownerId() {
        // m_8097_ defaults the value to an empty string, so this returns null until setOwner is
        // called.
        String s = this.f_19804_.m_135370_(OWNER);
        return s.isEmpty() ? null : UUID.fromString(s);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // With SWING_TICKS 10, the last follow happens at f_19797_ 12 and the entity is removed on
        // the update where it reaches 13.
        if (this.f_19797_ > SWING_TICKS + 2) {
            this.m_146870_();
            return;
        }
        UUID owner = ownerId();
        if (owner != null) {
            // If no player with that UUID is found, the whip keeps its last position instead of
            // despawning.
            Player p = ((ServerLevel) this.m_9236_()).m_46003_(owner);
            if (p != null) {
                this.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
            }
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER, "");
    }

    /**
     * m_7378_ despawns it at once; only the synced owner holds state, and nothing is written to
     * the tag.
     */
    @Override protected void m_7378_(CompoundTag t) { this.m_146870_(); }
    @Override protected void m_7380_(CompoundTag t) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

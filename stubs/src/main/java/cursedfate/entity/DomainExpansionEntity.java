// Stand-in for the addon cursedfate's domain entity: holds a domain's shell until it runs out or is told to stop.
package cursedfate.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkHooks;
import standin.Out;

public class DomainExpansionEntity extends Entity {
    public static final int RADIUS = 26;
    private static final double LIFETIME_TICKS = 100;
    private final Map<BlockPos, BlockState> replaced = new HashMap<>(), placed = new HashMap<>();

    public DomainExpansionEntity(EntityType<? extends DomainExpansionEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
    }

    public void expand(Entity owner, String name, int kind, BlockState shell, BlockState floor) {
        CompoundTag data = getPersistentData();
        data.m_128359_("CurrentDomainOwner", owner.m_20149_());
        data.m_128359_("DomainName", name);
        data.m_128347_("DomainType", kind);
        data.m_128347_("DomainEntityTickDown", 0);
        BlockPos c = m_20183_();
        for (int dx = -RADIUS; dx <= RADIUS; dx++)
            for (int dy = -1; dy <= RADIUS; dy++)
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (dy == -1 ? d <= RADIUS : Math.abs(d - RADIUS) < 0.5) {
                        BlockPos pos = c.m_7918_(dx, dy, dz);
                        replaced.put(pos, m_9236_().blocks.get(pos));
                        placed.put(pos, dy == -1 ? floor : shell);
                    }
                }
        m_9236_().blocks.putAll(placed);
        Out.line("[domain " + name + " of " + owner.name() + " expanded at " + c + "]");
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        CompoundTag data = getPersistentData();
        double ticks = data.getDouble("DomainEntityTickDown") + 1;
        data.m_128347_("DomainEntityTickDown", ticks);
        if (data.m_128471_("forcestopdomain") || ticks > LIFETIME_TICKS) end();
    }

    private void end() {
        placed.forEach((pos, state) -> {
            if (m_9236_().blocks.get(pos) != state) return;
            BlockState old = replaced.get(pos);
            if (old == null) m_9236_().blocks.remove(pos); else m_9236_().blocks.put(pos, old);
        });
        m_146870_();
        for (Entity e : m_9236_().entities()) {
            if (e.m_20149_().equals(getPersistentData().m_128461_("CurrentDomainOwner"))) {
                e.getPersistentData().m_128379_("DomainActive", false);
            }
        }
        Out.line("[domain " + getPersistentData().m_128461_("DomainName") + " ended]");
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}

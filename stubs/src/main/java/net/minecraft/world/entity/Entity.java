// Stand-in for Minecraft's Entity: a body in a level with position, rotation, motion, box and data.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final Level level;
    private int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double f_19790_, f_19791_, f_19792_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private Vec3 motion = Vec3.f_82478_;
    private AABB box;
    private boolean onGround, removed, invulnerable;
    protected int fireTicks;
    public int f_19797_;
    public int f_19802_;
    public float f_19789_;
    public boolean f_19794_, f_19862_, f_19864_, f_19812_;
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    private CompoundTag persistentData = new CompoundTag();
    private final Map<Capability<?>, Object> capabilities = new LinkedHashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_6034_(0, 0, 0);
        m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public abstract Packet<ClientGamePacketListener> m_5654_();

    /**
     * Only saves the old position and rotation and counts ticks; no fire, water or portal handling
     * runs, unlike Minecraft's base tick, so fireTicks never burns down.
     */
    public void m_8119_() {
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
    }

    public void m_6478_(MoverType type, Vec3 d) {
        if (f_19794_) {
            m_6034_(x + d.f_82479_, y + d.f_82480_, z + d.f_82481_);
            return;
        }
        // Collides only with whole solid blocks, Y then X then Z, with no stepping up; Minecraft
        // uses each block's own shape and can step onto low blocks.
        AABB b = box;
        double dy = clip(b, 1, d.f_82480_);
        b = b.move(0, dy, 0);
        double dx = clip(b, 0, d.f_82479_);
        b = b.move(dx, 0, 0);
        double dz = clip(b, 2, d.f_82481_);
        f_19862_ = dx != d.f_82479_ || dz != d.f_82481_;
        onGround = dy != d.f_82480_ && d.f_82480_ < 0;
        m_6034_(x + dx, y + dy, z + dz);
        motion = new Vec3(dx != d.f_82479_ ? 0 : motion.f_82479_, dy != d.f_82480_ ? 0 : motion.f_82480_,
                dz != d.f_82481_ ? 0 : motion.f_82481_);
        if (onGround) {
            if (f_19789_ > 0) fall(f_19789_);
            f_19789_ = 0;
        } else if (dy < 0) {
            f_19789_ -= (float) dy;
        }
    }

    private double clip(AABB b, int axis, double d) {
        if (d == 0) return 0;
        double[] min = {b.minX, b.minY, b.minZ}, max = {b.maxX, b.maxY, b.maxZ};
        double[] lo = min.clone(), hi = max.clone();
        if (d > 0) hi[axis] += d; else lo[axis] += d;
        for (int bx = (int) Math.floor(lo[0]); bx < hi[0]; bx++)
            for (int by = (int) Math.floor(lo[1]); by < hi[1]; by++)
                for (int bz = (int) Math.floor(lo[2]); bz < hi[2]; bz++) {
                    if (!level.solid(new BlockPos(bx, by, bz))) continue;
                    double[] cell = {bx, by, bz};
                    boolean overlaps = true;
                    for (int i = 0; i < 3; i++)
                        if (i != axis && (min[i] >= cell[i] + 1 || max[i] <= cell[i])) overlaps = false;
                    if (!overlaps) continue;
                    if (d > 0 && max[axis] <= cell[axis]) d = Math.min(d, cell[axis] - max[axis]);
                    if (d < 0 && min[axis] >= cell[axis] + 1) d = Math.max(d, cell[axis] + 1 - min[axis]);
                }
        return d;
    }

    public void fall(float distance) {
    }

    public String name() {
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(type));
    }

    public String describe() {
        StringBuilder sb = new StringBuilder(name() + " (id " + id + ")");
        sb.append(String.format("\nposition %.2f %.2f %.2f yaw %.1f pitch %.1f", x, y, z, yRot, xRot));
        sb.append("\nmotion ").append(motion).append(onGround ? " on ground" : "");
        sb.append("\nalive ").append(m_6084_());
        if (!persistentData.m_128456_()) sb.append("\ndata ").append(persistentData);
        details(sb);
        capabilities.values().forEach(v -> sb.append('\n').append(v));
        return sb.toString();
    }

    protected void details(StringBuilder sb) {
    }

    public void mirrorFrom(Entity s) {
        id = s.id;
        uuid = s.uuid;
        m_6034_(s.x, s.y, s.z);
        f_19790_ = s.f_19790_;
        f_19791_ = s.f_19791_;
        f_19792_ = s.f_19792_;
        yRot = s.yRot;
        xRot = s.xRot;
        f_19859_ = s.f_19859_;
        f_19860_ = s.f_19860_;
        motion = s.motion;
        onGround = s.onGround;
        removed = s.removed;
        f_19797_ = s.f_19797_;
        persistentData = s.persistentData.m_6426_();
        f_19804_.copyFrom(s.f_19804_);
        s.capabilities.forEach((cap, v) -> capabilities.put(cap, cap.copy(v)));
    }

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    public int m_19879_() { return id; }

    public UUID m_20148_() { return uuid; }

    public String m_20149_() { return uuid.toString(); }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public BlockPos m_20183_() { return BlockPos.m_274446_(m_20182_()); }

    public AABB m_20191_() { return box; }

    public float m_20205_() { return type.width; }

    public float m_20206_() { return type.height; }

    public float m_20192_() { return type.height * 0.85F; }

    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }

    public Vec3 m_20299_(float pt) {
        return new Vec3(f_19790_ + (x - f_19790_) * pt, f_19791_ + (y - f_19791_) * pt + m_20192_(),
                f_19792_ + (z - f_19792_) * pt);
    }

    public Vec3 m_20154_() { return view(xRot, yRot); }

    public Vec3 m_20252_(float pt) { return view(f_19860_ + (xRot - f_19860_) * pt, f_19859_ + (yRot - f_19859_) * pt); }

    private static Vec3 view(float pitch, float yaw) {
        double p = Math.toRadians(pitch), w = Math.toRadians(yaw);
        return new Vec3(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    /**
     * Takes any value; Minecraft ignores a non-finite rotation instead of storing it.
     */
    public void m_146922_(float yaw) { yRot = yaw; }

    public void m_146926_(float pitch) { xRot = pitch; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = type.width / 2;
        box = new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        yRot = f_19859_ = yaw;
        xRot = f_19860_ = pitch;
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public Vec3 m_20184_() { return motion; }

    public void m_20256_(Vec3 v) { motion = v; }

    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }

    public void m_5997_(double x, double y, double z) {
        motion = motion.m_82520_(x, y, z);
        f_19812_ = true;
    }

    public boolean m_20096_() { return onGround; }

    public double m_20238_(Vec3 v) { return m_20182_().m_82557_(v); }

    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }

    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    public void m_20254_(int seconds) { fireTicks = Math.max(fireTicks, seconds * 20); }

    public boolean m_20147_() { return invulnerable; }

    public void m_20331_(boolean on) { invulnerable = on; }

    public boolean m_6084_() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void m_146870_() { removed = true; }

    public CompoundTag getPersistentData() { return persistentData; }

    public DamageSources m_269291_() { return level.damageSources(); }

    public CommandSourceStack m_20203_() { return new CommandSourceStack(name(), this, m_20182_(), 0, false); }

    public void m_213846_(Component text) {
    }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        Object v = capabilities.get(cap);
        // Attaches on first request; Forge attaches capabilities once, when the entity is built,
        // through AttachCapabilitiesEvent.
        if (v == null && (v = cap.attachTo(this)) != null) capabilities.put(cap, v);
        T found = (T) v;
        return found == null ? LazyOptional.empty() : LazyOptional.of(() -> found);
    }
}

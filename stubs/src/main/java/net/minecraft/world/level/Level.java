// Stand-in for Minecraft's Level: a flat world (stone below y = 0, air above unless set) holding entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.Bootstrap;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Out;

public class Level {
    public final boolean f_46443_;
    public Map<BlockPos, BlockState> blocks = new HashMap<>();
    public long gameTime;
    public final RandomSource f_46441_ = new RandomSource(0);
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private DamageSources damageSources;

    public Level(boolean clientSide) { f_46443_ = clientSide; }

    public List<Entity> entities() { return entities; }

    public long m_46467_() { return gameTime; }

    public RegistryAccess m_9598_() { return Bootstrap.REGISTRIES; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : (pos.m_123342_() < 0 ? Blocks.STONE : Blocks.AIR).m_49966_();
    }

    public boolean solid(BlockPos pos) { return !m_8055_(pos).m_60795_(); }

    /**
     * The drop flag and breaker are ignored here, so nothing drops and no event or sound follows,
     * unlike Minecraft.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState old = m_8055_(pos);
        if (old.m_60795_()) return false;
        blocks.put(pos, Blocks.AIR.m_49966_());
        Out.verbose("[block " + old + " broken at " + pos + "]");
        return true;
    }

    public List<BlockEntity> blockEntities() {
        blockEntities.entrySet().removeIf(e -> e.getValue().state() != blocks.get(e.getKey()));
        blocks.forEach((pos, state) -> {
            if (state.block instanceof EntityBlock eb && !blockEntities.containsKey(pos)) {
                BlockEntity be = eb.m_142194_(pos, state);
                if (be == null) return;
                be.setLevel(this);
                blockEntities.put(pos, be);
            }
        });
        return List.copyOf(blockEntities.values());
    }

    /**
     * Refuses only an entity it already holds, whereas Forge posts a join event that can cancel
     * the spawn.
     */
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    public Player m_46003_(UUID id) {
        for (Entity e : entities) if (e instanceof Player p && p.m_20148_().equals(id)) return p;
        return null;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    /**
     * Block and fluid modes are ignored and every non-air block counts as a full cube, whereas
     * Minecraft follows each block's shape.
     */
    public BlockHitResult m_45547_(ClipContext c) {
        Vec3 a = c.from, d = c.to.m_82546_(c.from);
        double[] o = {a.f_82479_, a.f_82480_, a.f_82481_}, dir = {d.f_82479_, d.f_82480_, d.f_82481_};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(o[i]);
            step[i] = dir[i] > 0 ? 1 : -1;
            delta[i] = dir[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir[i]);
            next[i] = dir[i] == 0 ? Double.POSITIVE_INFINITY
                    : ((dir[i] > 0 ? cell[i] + 1 : cell[i]) - o[i]) / dir[i];
        }
        double t = 0;
        Direction face = Direction.UP;
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (solid(pos)) return new BlockHitResult(a.m_82549_(d.m_82490_(t)), face, pos, false);
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            t = next[axis];
            if (t > 1) return new BlockHitResult(c.to, face, BlockPos.m_274446_(c.to), true);
            cell[axis] += step[axis];
            next[axis] += delta[axis];
            face = switch (axis) {
                case 0 -> step[0] > 0 ? Direction.WEST : Direction.EAST;
                case 1 -> step[1] > 0 ? Direction.DOWN : Direction.UP;
                default -> step[2] > 0 ? Direction.NORTH : Direction.SOUTH;
            };
        }
    }
}

// Stand-in for Minecraft's ServerLevel: the server's level; sends its sounds and particles to the players.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import standin.Out;

public class ServerLevel extends Level {
    public ServerLevel() { super(false); }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    public Entity byName(String name) {
        for (Entity e : entities()) if (!e.isRemoved() && e.name().equals(name)) return e;
        return null;
    }

    public Mob spawnMob(String label, double x, double y, double z, float health) {
        Mob mob = new Mob(this, label, health);
        mob.m_7678_(x, y, z, 0, 0);
        m_7967_(mob);
        return mob;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        Out.verbose("[network spawn " + entity.name() + " " + entity.m_5654_() + "]");
        return true;
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only logs; Minecraft sends the sound to nearby players other than except.
        Out.verbose(String.format("[sound %s at %s volume %.2f pitch %.2f]", sound, pos, volume, pitch));
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        Out.verbose(String.format("[particles %s x%d at %.2f %.2f %.2f]", particle, count, x, y, z));
        // Returns the requested count; Minecraft returns how many players the particles were sent
        // to.
        return count;
    }
}

// Stand-in for the addon cursedfate's StopDomainMusicProcedure: stops the domain music around a player.
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import standin.Out;

public class StopDomainMusicProcedure {
    public static void execute(Level world, double x, double y, double z, Entity entity) {
        Out.verbose(String.format("[domain music stopped for %s at %.2f %.2f %.2f]", entity.name(), x, y, z));
    }
}

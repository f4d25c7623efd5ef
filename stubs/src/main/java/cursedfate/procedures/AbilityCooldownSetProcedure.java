// Stand-in for the addon cursedfate's AbilityCooldownSetProcedure: starts the player's ability cooldown.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class AbilityCooldownSetProcedure {
    public static void execute(Level world, Entity entity, double seconds) {
        CursedfateModVariables.PlayerVariables v = CursedfateModVariables.of(entity);
        v.AbilityCooldown = seconds * 20;
        v.syncPlayerVariables(entity);
    }
}

// Stand-in for the addon cursedfate's CursedfateModVariables: every player's technique, cursed energy, abilities and cooldown.
package cursedfate.network;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import standin.Game;
import standin.Out;

@Mod.EventBusSubscriber(modid = "cursedfate")
public class CursedfateModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY =
            new Capability<>(owner -> owner instanceof Player p ? new PlayerVariables(p) : null, PlayerVariables::copy);

    public static PlayerVariables of(Entity player) {
        return player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow();
    }

    public static boolean pressKey(ServerPlayer player, int id) {
        PlayerVariables v = of(player);
        if (id != 0 && v.AbilityCooldown > 0) return false;
        v.AbilityToCast = id;
        v.syncPlayerVariables(player);
        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START || !(event.player instanceof ServerPlayer p)) return;
        PlayerVariables v = of(p);
        if (v.AbilityCooldown > 0) v.AbilityCooldown--;
    }

    public static class PlayerVariables {
        public String Technique = "None";
        public boolean InnateMenuOpened;
        public double AbilityToCast;
        public double CursedEnegry = 6600;
        public double CursedEnegryMax = 6600;
        public boolean Chant;
        public boolean MaximumOutput;
        public double InnateMastery;
        public boolean Flow;
        public boolean SimpleDomain;
        public String CursedEnergyColour = "purple";
        public String Ability1 = "", Ability2 = "", Ability3 = "", Ability4 = "", Ability5 = "", Ability6 = "";
        public double Ability1Chantflow, Ability2Chantflow, Ability3Chantflow, Ability4Chantflow, Ability5Chantflow,
                Ability6Chantflow;
        public double AbilityCooldown;
        private final Player owner;

        private PlayerVariables(Player owner) { this.owner = owner; }

        public void syncPlayerVariables(Entity entity) {
            Player client = Game.clientPlayer(entity.m_20148_());
            if (client == null) return;
            of(client).copyFrom(this);
            Out.verbose("[network cursedfate:player_variables " + entity.name() + "]");
        }

        public void set(String field, String value) {
            try {
                Field f = PlayerVariables.class.getField(field);
                Object v = f.getType() == double.class ? (Object) Double.parseDouble(value)
                        : f.getType() == boolean.class ? (Object) Boolean.parseBoolean(value) : value;
                f.set(this, v);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(field + " takes a number");
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new IllegalArgumentException("no variable " + field);
            }
            syncPlayerVariables(owner);
        }

        private PlayerVariables copy() {
            PlayerVariables c = new PlayerVariables(owner);
            c.copyFrom(this);
            return c;
        }

        private void copyFrom(PlayerVariables o) {
            try {
                for (Field f : fields()) f.set(this, f.get(o));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Field[] fields() {
            return java.util.Arrays.stream(PlayerVariables.class.getFields())
                    .filter(f -> !Modifier.isStatic(f.getModifiers())).toArray(Field[]::new);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            try {
                for (Field f : fields()) sb.append(sb.length() == 0 ? "" : "\n").append("var ").append(f.getName()).append(' ').append(f.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return sb.toString();
        }
    }
}

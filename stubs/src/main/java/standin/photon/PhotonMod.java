// Stand-in for the Photon effects mod: its "photon fx" command, recording and showing each effect on its target.
package standin.photon;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.common.Mod;
import standin.Game;
import standin.Out;

/**
 * Only records each effect with its target and prints a line when verbose, unlike Photon, which
 * draws the effect; the delay, rotation, x and z offsets, force and the allowMulti and forcedDeath
 * flags are parsed but never read.
 */
@Mod("photon")
public class PhotonMod {
    private record Effect(String id, Entity target) {}

    private static final List<Effect> ACTIVE = new ArrayList<>();

    public PhotonMod() {
        MinecraftForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, PhotonMod::register);
    }

    private static void register(RegisterCommandsEvent event) {
        ArgumentBuilder<CommandSourceStack, ?> tail = Commands.m_82129_("mode", StringArgumentType.word()).executes(PhotonMod::play);
        for (String flag : new String[]{"allowMulti", "forcedDeath"}) tail = Commands.m_82129_(flag, StringArgumentType.word()).then(tail);
        tail = Commands.m_82129_("delay", IntegerArgumentType.integer()).then(tail);
        for (String n : new String[]{"sz", "sy", "sx", "rz", "ry", "rx", "z", "y", "x"}) {
            tail = Commands.m_82129_(n, DoubleArgumentType.doubleArg()).then(tail);
        }
        event.getDispatcher().register(Commands.m_82127_("photon").requires(s -> s.m_6761_(2)).then(Commands.m_82127_("fx")
                .then(Commands.m_82127_("remove").then(Commands.m_82127_("entity").then(target()
                        .then(Commands.m_82129_("force", StringArgumentType.word())
                                .then(Commands.m_82129_("effect", StringArgumentType.word()).executes(PhotonMod::remove))))))
                .then(Commands.m_82129_("effect", StringArgumentType.word())
                        .then(Commands.m_82127_("entity").then(target().then(tail))))));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> target() {
        return Commands.m_82129_("target", StringArgumentType.word());
    }

    private static Entity target(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String s = StringArgumentType.getString(c, "target");
        Entity e;
        if (s.equals("@s")) e = c.getSource().entity;
        else {
            try {
                e = Game.server.level.m_8791_(UUID.fromString(s));
            } catch (IllegalArgumentException notUuid) {
                e = Game.server.level.byName(s);
            }
        }
        if (e == null) throw new CommandSyntaxException("No entity was found");
        return e;
    }

    private static int play(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Entity target = target(c);
        String id = StringArgumentType.getString(c, "effect");
        ACTIVE.add(new Effect(id, target));
        Out.verbose(String.format("[photon %s on %s offset %.2f scale %.2f %.2f %.2f]", id, target.name(),
                DoubleArgumentType.getDouble(c, "y"), DoubleArgumentType.getDouble(c, "sx"),
                DoubleArgumentType.getDouble(c, "sy"), DoubleArgumentType.getDouble(c, "sz")));
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Entity target = target(c);
        String id = StringArgumentType.getString(c, "effect");
        if (ACTIVE.removeIf(e -> e.target() == target && e.id().equals(id))) {
            Out.verbose("[photon " + id + " removed from " + target.name() + "]");
        }
        return 1;
    }
}

// Stand-in for Minecraft's Commands: the server's command tree (with vanilla stopsound) and how a line runs.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import standin.Out;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only stopsound is registered here, while Minecraft registers every vanilla command. Its
        // source is a plain word checked only when the command runs, while Minecraft offers "*"
        // and each sound source as literals.
        dispatcher.register(m_82127_("stopsound").requires(s -> s.m_6761_(2))
                .then(m_82129_("targets", EntityArgument.m_91466_())
                        .executes(c -> stopSound(c, "*", null))
                        .then(m_82129_("source", StringArgumentType.word())
                                .executes(c -> stopSound(c, StringArgumentType.getString(c, "source"), null))
                                .then(m_82129_("sound", StringArgumentType.word())
                                        .executes(c -> stopSound(c, StringArgumentType.getString(c, "source"),
                                                new ResourceLocation(StringArgumentType.getString(c, "sound"))))))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }

    private static int stopSound(CommandContext<CommandSourceStack> c, String category, ResourceLocation sound)
            throws CommandSyntaxException {
        if (!category.equals("*")) {
            try {
                SoundSource.valueOf(category.toUpperCase());
            } catch (IllegalArgumentException e) {
                throw new CommandSyntaxException("Unknown sound source '" + category + "'");
            }
        }
        List<ServerPlayer> targets = EntityArgument.players(c, "targets");
        String what = (sound == null ? "all sounds" : "sound " + sound) + (category.equals("*") ? "" : " in " + category);
        // Each target is only logged here, while Minecraft sends it a stop-sound packet.
        for (ServerPlayer p : targets) {
            Out.verbose("[stopsound " + p.m_36316_().getName() + "] " + what);
        }
        c.getSource().m_288197_(() -> Component.m_237113_("Stopped " + what), true);
        return targets.size();
    }
}

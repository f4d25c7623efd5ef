/*
 * Adds two operator-only command trees when the server builds its dispatcher: cursedfate
 * SetTechnique Perfection, and perfection set or clear, each with an optional player argument.
 * Every leaf ends in apply. apply dispatches a cursedfate Addon SetTechnique command as the target
 * player, then reports the result back to the sender. Without a player argument, the player
 * resolved from the executing source is used.
 */
package net.privomex.cursedperfection.ability;

import net.privomex.cursedperfection.CursedPerfection;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = CursedPerfection.MODID)
public final class PerfectionCommands {

    private PerfectionCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("cursedfate")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("SetTechnique")
                                .then(Commands.m_82127_("Perfection")
                                        .executes(c -> apply(c.getSource(),
                                                c.getSource().m_230896_(), "Perfection"))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(c -> apply(c.getSource(),
                                                        EntityArgument.m_91474_(c, "player"), "Perfection"))))));

        event.getDispatcher().register(
                Commands.m_82127_("perfection")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("set")
                                .executes(c -> apply(c.getSource(),
                                        c.getSource().m_230896_(), "Perfection"))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(c -> apply(c.getSource(),
                                                EntityArgument.m_91474_(c, "player"), "Perfection"))))
                        .then(Commands.m_82127_("clear")
                                .executes(c -> apply(c.getSource(),
                                        c.getSource().m_230896_(), "None"))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(c -> apply(c.getSource(),
                                                EntityArgument.m_91474_(c, "player"), "None")))));
    }

    /**
     * Returns 1 when a command was dispatched and 0 when there was no target, and that number
     * becomes the command's result.
     */
    private static int apply(CommandSourceStack source, ServerPlayer target, String technique) {
        if (target == null) {
            return 0;
        }

        // Runs the technique command as the target, silently and with full permission.
        target.f_8924_.m_129892_().m_230957_(
                target.m_20203_().m_81324_().m_81325_(4), "cursedfate Addon SetTechnique @s " + technique);

        // Only the exact string Perfection produces the granted message. Any other technique,
        // including None from the clear branch, produces the cleared message.
        String msg = "Perfection".equals(technique)
                ? "Perfection granted to " + target.m_36316_().getName() + "."
                : "Technique cleared for " + target.m_36316_().getName() + ".";
        // msg is effectively final, so the supplier lambda can capture it. The message is tinted
        // light purple.
        source.m_288197_(
                () -> Component.m_237113_(msg).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        return 1;
    }
}

// Stand-in for Minecraft's EntityArgument: a player selector (@s, @p, @a or a name), resolved when run.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import standin.Game;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = players(ctx, name);
        // Checked on the count found at run time, so @a with one player passes here, while
        // Minecraft rejects any many-target selector while parsing.
        if (found.size() > 1) {
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        }
        return found.get(0);
    }

    public static List<ServerPlayer> players(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String selector = ctx.getArgument(name, String.class);
        CommandSourceStack source = ctx.getSource();
        List<ServerPlayer> found = new ArrayList<>();
        switch (selector) {
            case "@s" -> {
                if (source.m_230896_() != null) found.add(source.m_230896_());
            }
            case "@a" -> found.addAll(Game.server.players());
            case "@p" -> Game.server.players().stream()
                    .min(Comparator.comparingDouble(p -> p.m_20238_(source.pos)))
                    .ifPresent(found::add);
            default -> {
                ServerPlayer p = Game.server.player(selector);
                if (p != null) found.add(p);
            }
        }
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String s = reader.readWord();
        // Only @s, @a, @p and names are accepted, with no bracketed filters, unlike Minecraft's
        // selectors.
        if (s.isEmpty() || (s.startsWith("@") && !List.of("@s", "@a", "@p").contains(s))) {
            throw new CommandSyntaxException("Unknown selector type '" + s + "'", reader.getString(), start);
        }
        return s;
    }
}

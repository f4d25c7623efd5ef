// Stand-in for Brigadier's CommandDispatcher: the command tree; parses a line and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Brigadier first builds a ParseResults and then executes it, with redirects, forks and result
     * consumers; this stub parses and runs in one pass and has none of those.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, reader, source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() != null) return node.getCommand();
            throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
        }
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead()) {
                    if (reader.peek() != ' ') {
                        throw new CommandSyntaxException("Incorrect argument for command", reader.getString(), reader.getCursor());
                    }
                    reader.skip();
                }
                Command<S> command = parse(child, reader, source, childArguments);
                arguments.putAll(childArguments);
                return command;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        if (best != null) throw best;
        String message = node.getChildren().isEmpty() ? "Incorrect argument for command" : "Unknown or incomplete command";
        throw new CommandSyntaxException(message, reader.getString(), reader.getString().length());
    }
}

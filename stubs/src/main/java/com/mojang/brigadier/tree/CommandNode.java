// Stand-in for Brigadier's CommandNode: one word of the command tree, with its children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final String name;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    protected CommandNode(String name, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }

    public Command<S> getCommand() { return command; }

    public boolean canUse(S source) { return requirement.test(source); }

    /**
     * Lists literals before arguments; Brigadier's getChildren keeps insertion order and instead
     * prefers a matching literal while parsing.
     */
    public List<CommandNode<S>> getChildren() {
        List<CommandNode<S>> list = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c instanceof LiteralCommandNode) list.add(c);
        for (CommandNode<S> c : children.values()) if (!(c instanceof LiteralCommandNode)) list.add(c);
        return list;
    }

    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> grandchild : node.children.values()) existing.addChild(grandchild);
    }

    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;
}

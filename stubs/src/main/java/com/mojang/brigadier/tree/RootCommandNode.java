// Stand-in for Brigadier's RootCommandNode: the top of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super("", s -> true, null); }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {}
}

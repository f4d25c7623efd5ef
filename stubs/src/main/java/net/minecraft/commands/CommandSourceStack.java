// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import standin.Game;
import standin.Out;

public class CommandSourceStack {
    public final String name;
    public final Entity entity;
    public final Vec3 pos;
    public final int permission;
    public final boolean silent;

    public CommandSourceStack(String name, Entity entity, Vec3 pos, int permission, boolean silent) {
        this.name = name;
        this.entity = entity;
        this.pos = pos;
        this.permission = permission;
        this.silent = silent;
    }

    public boolean m_6761_(int level) { return permission >= level; }

    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    public CommandSourceStack m_81324_() { return new CommandSourceStack(name, entity, pos, permission, true); }

    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(name, entity, pos, level, silent); }

    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        if (silent) return;
        Component text = message.get();
        tell(text);
        // Admins are picked by permission level 2 with no game-rule check, while Minecraft also
        // checks the sendCommandFeedback rule.
        if (broadcast && Game.server != null) {
            for (ServerPlayer op : Game.server.players()) {
                if (op != entity && op.permission >= 2) {
                    op.m_213846_(Component.m_237113_("[" + name + ": " + text.text() + "]"));
                }
            }
        }
    }

    public void sendFailure(Component message) {
        if (!silent) tell(message);
    }

    private void tell(Component text) {
        if (entity != null) entity.m_213846_(text);
        else Out.line(text.text());
    }
}

// Stand-in for Minecraft's ServerPlayer: a connected player on the server, with its connection and permission.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import standin.Out;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    /**
     * A plain field here; Minecraft reads a player's permission level from the server's operator
     * list.
     */
    public int permission;
    public boolean hasClient;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public CommandSourceStack m_20203_() { return new CommandSourceStack(name(), this, m_20182_(), permission, false); }

    @Override
    public void m_213846_(Component text) { m_5661_(text, false); }

    public void m_5661_(Component text, boolean actionBar) {
        // Prints the text with formatting codes removed, instead of sending it to the client as
        // Minecraft does.
        Out.line("[" + (actionBar ? "actionbar " : "chat ") + name() + "] " + text.text().replaceAll("\u00a7.", ""));
    }

    public boolean useItem() {
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(this, InteractionHand.MAIN_HAND));
    }

    public boolean useItemOn(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5),
                Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, InteractionHand.MAIN_HAND, pos, hit);
        return !MinecraftForge.EVENT_BUS.post(event) && event.getUseItem() != Event.Result.DENY;
    }
}

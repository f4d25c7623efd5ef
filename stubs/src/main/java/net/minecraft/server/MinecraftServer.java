// Stand-in for Minecraft's MinecraftServer: the integrated server with its one level, players and commands.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    public final ServerLevel level = new ServerLevel();
    private final Commands commands = new Commands();
    private final List<ServerPlayer> players = new ArrayList<>();

    public Commands m_129892_() { return commands; }

    public List<ServerPlayer> players() { return List.copyOf(players); }

    public ServerPlayer player(String name) {
        for (ServerPlayer p : players) if (p.name().equals(name)) return p;
        return null;
    }

    public ServerPlayer player(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /**
     * Posts no login event, unlike Forge on a real server, which fires PlayerLoggedInEvent when a
     * player joins.
     */
    public ServerPlayer join(String name, double x, double y, double z, boolean local) {
        if (player(name) != null) throw new IllegalArgumentException(name + " is already here");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(this, level, new GameProfile(id, name));
        p.hasClient = local;
        p.m_7678_(x, y, z, 0, 0);
        players.add(p);
        level.m_7967_(p);
        return p;
    }

    public void leave(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        players.remove(p);
        p.m_146870_();
        level.entities().remove(p);
    }

    /**
     * Posts only player tick events; a Forge server also posts server and level tick events around
     * each tick.
     */
    public void tickServer() {
        level.gameTime++;
        for (ServerPlayer p : players()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            p.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        for (Entity e : List.copyOf(level.entities())) {
            if (!(e instanceof ServerPlayer) && !e.isRemoved()) e.m_8119_();
        }
        level.entities().removeIf(Entity::isRemoved);
    }
}

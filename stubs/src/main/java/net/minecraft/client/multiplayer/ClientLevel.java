// Stand-in for Minecraft's ClientLevel: the client's copy of the level, sharing the server's blocks.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level server) {
        super(true);
        blocks = server.blocks;
    }
}

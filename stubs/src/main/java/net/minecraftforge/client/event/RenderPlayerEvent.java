// Stand-in for Forge's RenderPlayerEvent: posted around drawing a player; canceling Pre skips the player.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/**
 * Holds only the player and pose, without Forge's renderer, buffer source, packed light or partial
 * tick.
 */
public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final PoseStack pose;

    protected RenderPlayerEvent(Player player, PoseStack pose) {
        this.player = player;
        this.pose = pose;
    }

    public Player getEntity() {
        return player;
    }

    public PoseStack getPoseStack() {
        return pose;
    }

    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, PoseStack pose) {
            super(player, pose);
        }
    }
}

// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, with its skin and Better Combat animations.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.bettercombat.client.animation.PlayerAttackAnimatable;
import net.bettercombat.logic.AnimatedHand;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import standin.Out;

public class AbstractClientPlayer extends Player implements PlayerAttackAnimatable {
    private final List<String> animations = new ArrayList<>();

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public String skin() {
        return (m_36316_().getId().hashCode() & 1) == 0 ? "default" : "slim";
    }

    public ResourceLocation m_108560_() {
        return new ResourceLocation("minecraft", skin().equals("slim")
                ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
    }

    @Override
    public void playAttackAnimation(String animation, AnimatedHand hand, float length, float upswing) {
        String played = animation + " (" + hand.name().toLowerCase().replace('_', ' ') + ")";
        animations.add(played);
        Out.verbose(String.format("[bettercombat %s] plays %s, length %.2f, upswing %.2f",
                m_36316_().getName(), played, length, upswing));
    }

    public String takeAnimations() {
        if (animations.isEmpty()) return null;
        String played = "Better Combat animations since the last frame: " + String.join(", ", animations);
        animations.clear();
        return played;
    }
}

package net.privomex.cursedperfection.client;

import net.bettercombat.client.animation.PlayerAttackAnimatable;
import net.bettercombat.logic.AnimatedHand;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Keeps all calls into the Better Combat API in one class.
 */
final class BetterCombatBridge {

    private BetterCombatBridge() {}

    /** Plays Better Combat's one-handed slam in the chosen hand. */
    static void playSlam(AbstractClientPlayer p, boolean offHand) {
        // The cast throws ClassCastException unless the player implements Better Combat's
        // PlayerAttackAnimatable, so call this only when that mod is present.
        AnimatedHand hand = offHand ? AnimatedHand.OFF_HAND : AnimatedHand.MAIN_HAND;
        ((PlayerAttackAnimatable) p).playAttackAnimation("bettercombat:one_handed_slam", hand, 1.1f, 0.6f);
    }

    /** Plays a named Better Combat attack animation in the main hand. */
    static void playNamed(AbstractClientPlayer p, String anim) {
        ((PlayerAttackAnimatable) p).playAttackAnimation(anim, AnimatedHand.MAIN_HAND, 1.9f, 0.85f);
    }
}

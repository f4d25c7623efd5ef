// Stand-in for Better Combat's PlayerAttackAnimatable: a client player that can play an attack animation.
package net.bettercombat.client.animation;

import net.bettercombat.logic.AnimatedHand;

public interface PlayerAttackAnimatable {
    void playAttackAnimation(String animation, AnimatedHand hand, float length, float upswing);
}

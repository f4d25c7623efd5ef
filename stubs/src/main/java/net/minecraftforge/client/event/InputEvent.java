// Stand-in for Forge's InputEvent: the client's key and mouse input.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    /**
     * Unlike Forge's event, this has no hand, no cancelling and no pick-block button.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        public static final int ATTACK = 0, USE = 1;
        private final int button;

        public InteractionKeyMappingTriggered(int button) {
            this.button = button;
        }

        public boolean isAttack() {
            return button == ATTACK;
        }

        public boolean isUseItem() {
            return button == USE;
        }
    }
}

// Stand-in for Forge's PlayerInteractEvent: a player's right click with an item or on a block.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Event;

public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) { super(player); }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) { super(player); }
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        private Event.Result useItem = Event.Result.DEFAULT;

        /**
         * The hand, position and hit are dropped, as the hand is in RightClickItem, so Forge's
         * getters for them are absent.
         */
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hit) { super(player); }

        public Event.Result getUseItem() { return useItem; }

        public void setUseItem(Event.Result useItem) { this.useItem = useItem; }
    }
}

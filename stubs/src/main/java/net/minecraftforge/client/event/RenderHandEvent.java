// Stand-in for Forge's RenderHandEvent: posted before drawing a first-person hand; canceling skips the vanilla hand.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's event, carries no item stack or partial tick.
 */
public class RenderHandEvent extends Event {
    private final InteractionHand hand;
    private final PoseStack pose;
    private final MultiBufferSource buffers;
    private final int light;
    private final float swing, equip;

    public RenderHandEvent(InteractionHand hand, PoseStack pose, MultiBufferSource buffers, int light, float swing, float equip) {
        this.hand = hand;
        this.pose = pose;
        this.buffers = buffers;
        this.light = light;
        this.swing = swing;
        this.equip = equip;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public PoseStack getPoseStack() {
        return pose;
    }

    public MultiBufferSource getMultiBufferSource() {
        return buffers;
    }

    public int getPackedLight() {
        return light;
    }

    public float getSwingProgress() {
        return swing;
    }

    public float getEquipProgress() {
        return equip;
    }
}

// Stand-in for Forge's RenderLevelStageEvent: posted at a stage of drawing the level, with the camera's pose.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    /**
     * A single stage, as an enum; Forge's Stage is a class holding many stage constants.
     */
    public enum Stage { AFTER_ENTITIES }

    private final Stage stage;
    private final PoseStack pose;
    private final float partialTick;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack pose, float partialTick, Camera camera) {
        this.stage = stage;
        this.pose = pose;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return pose;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public Camera getCamera() {
        return camera;
    }
}

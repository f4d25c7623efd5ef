// Stand-in for Forge's ViewportEvent: the fog colour and fog distances computed for the camera each frame.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    private final Camera camera;

    protected ViewportEvent(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;

        public ComputeFogColor(Camera camera, float red, float green, float blue) {
            super(camera);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }

        public float getGreen() { return green; }

        public float getBlue() { return blue; }

        public void setRed(float red) { this.red = red; }

        public void setGreen(float green) { this.green = green; }

        public void setBlue(float blue) { this.blue = blue; }
    }

    /**
     * In Forge, new distances or a new shape set on this event take effect only if a listener
     * cancels it.
     */
    public static class RenderFog extends ViewportEvent {
        private float near, far;
        private FogShape shape;

        public RenderFog(Camera camera, float near, float far, FogShape shape) {
            super(camera);
            this.near = near;
            this.far = far;
            this.shape = shape;
        }

        public float getNearPlaneDistance() { return near; }

        public float getFarPlaneDistance() { return far; }

        public FogShape getFogShape() { return shape; }

        public void setNearPlaneDistance(float near) { this.near = near; }

        public void setFarPlaneDistance(float far) { this.far = far; }

        public void setFogShape(FogShape shape) { this.shape = shape; }
    }
}

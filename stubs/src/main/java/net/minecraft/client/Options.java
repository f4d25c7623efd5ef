// Stand-in for Minecraft's Options: the client settings the game reads (camera type, hidden HUD).
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType m_92176_() {
        return cameraType;
    }

    public void m_92157_(CameraType type) {
        cameraType = type;
    }
}

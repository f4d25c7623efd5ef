// Stand-in for Minecraft's Window: the game window's size in GUI-scaled pixels.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 854, height = 480, scale = 2;

    public int m_85445_() {
        return width / scale;
    }

    public int height() {
        return height / scale;
    }
}

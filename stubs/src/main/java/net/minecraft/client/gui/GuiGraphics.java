// Stand-in for Minecraft's GuiGraphics: draws HUD and screen text and texture blits, recording each one.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    /**
     * This records the text as a line instead of drawing it and returns nothing, while Minecraft's
     * drawString draws and returns an int.
     */
    public void m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("text \"%s\" at %d,%d width %d colour #%06x%s", text, x, y, font.m_92895_(text),
                color & 0xFFFFFF, shadow ? " shadowed" : ""));
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int texWidth, int texHeight) {
        drawn.add(String.format("blit %s at %d,%d from %.0f,%.0f size %dx%d of %dx%d", TextureManager.describe(texture),
                x, y, u, v, width, height, texWidth, texHeight));
    }

    public List<String> drawn() {
        return drawn;
    }
}

// Stand-in for Minecraft's RenderType: how vertices are drawn, with the texture they carry.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a name and texture, while Minecraft's RenderType also carries vertex format, draw
 * mode and render state.
 */
public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity", texture);
    }

    public static RenderType m_110467_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType m_269166_() {
        return new RenderType("colored", null);
    }

    public boolean textured() {
        return texture != null;
    }

    public String describe() {
        return texture == null ? "(" + name + ", untextured)" : TextureManager.describe(texture) + " (" + name + ")";
    }
}

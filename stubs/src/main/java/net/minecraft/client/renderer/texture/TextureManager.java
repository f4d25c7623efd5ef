// Stand-in for Minecraft's TextureManager: resolves a texture to its file assets/<namespace>/<path> on the class path.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/**
 * Only static lookups here, while Minecraft's TextureManager is an instance that loads textures.
 */
public final class TextureManager {
    private static final Map<String, Boolean> FOUND = new ConcurrentHashMap<>();

    private TextureManager() {}

    public static boolean exists(ResourceLocation texture) {
        String file = "assets/" + texture.m_135827_() + "/" + texture.m_135815_();
        return FOUND.computeIfAbsent(file, f -> TextureManager.class.getClassLoader().getResource(f) != null);
    }

    public static String describe(ResourceLocation texture) {
        return texture.m_135827_() + ":" + texture.m_135815_() + (exists(texture) ? "" : " MISSING");
    }
}

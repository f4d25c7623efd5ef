// Stand-in for Minecraft's PathNavigation: the path a mob walks; a plain mob has none and stands still.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void m_26573_() {
    }
}
